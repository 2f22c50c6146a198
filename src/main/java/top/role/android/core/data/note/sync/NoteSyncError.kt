/*
 * Records which sync operation failed, together with its error message.
 */
package top.role.android.core.data.note.sync

data class NoteSyncError(
    val operation: NoteSyncOperation,
    val message: String,
)
