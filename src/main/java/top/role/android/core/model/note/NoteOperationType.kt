/*
 * Note operation kinds, each tied to its raw string value.
 */
package top.role.android.core.model.note

/** 笔记操作类型。 */
enum class NoteOperationType(val rawValue: String) {
    Archive("archive"),
    Restore("restore"),
    SoftDelete("softDelete"),
}
