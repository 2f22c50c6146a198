/*
 * Closed set of push outcomes, so a when over it must cover every case or add else.
 */
package top.role.android.core.data.image.note

sealed interface NoteMediaPushResult {
    data object NoWork : NoteMediaPushResult
    data object WaitingForNoteIdentity : NoteMediaPushResult
    data object WaitingForImageAssets : NoteMediaPushResult
    data class Success(
        val noteId: String,
        val version: Long,
        val mediaCount: Int,
    ) : NoteMediaPushResult
    /**
     * Conflict and Waiting both allow a null message.
     */
    data class Conflict(val message: String?) : NoteMediaPushResult
    data class Waiting(val message: String?) : NoteMediaPushResult
}
