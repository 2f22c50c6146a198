/*
 * Note operation lifecycle states, each tied to a lowercase raw string.
 */
package top.role.android.core.model.note

/** 笔记操作状态。 */
enum class NoteOperationState(val rawValue: String) {
    Pending("pending"),
    Processing("processing"),
    Failed("failed"),
    Completed("completed"),
}
