/*
 * Remote note status read from a raw string; fromRaw maps unknown or null values to Active.
 */
package top.role.android.core.model.note

/** 笔记远端状态。 */
enum class NoteRemoteStatus(val rawValue: String) {
    Active("active"),
    Archived("archived"),
    Deleted("deleted"),
    ;

    companion object {
        fun fromRaw(value: String?): NoteRemoteStatus {
            return entries.firstOrNull { it.rawValue == value } ?: Active
        }
    }
}
