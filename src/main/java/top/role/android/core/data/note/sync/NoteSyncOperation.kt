/*
 * Enumerates the sync operations that a NoteSyncError can be attributed to.
 */
package top.role.android.core.data.note.sync

enum class NoteSyncOperation {
    InitialPull,
    IncrementalPull,
    Push,
}
