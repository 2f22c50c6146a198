/*
 * Suspending contract for fetching a note's media and for replacing that media as a whole list.
 */
package top.role.android.core.data.image.note

import dev.convex.android.InternalError
import top.role.android.core.data.image.remote.RemoteNoteMediaResponse
import top.role.android.core.data.image.remote.RemoteReplaceNoteMediaResponse
import top.role.android.core.model.note.PersistedNoteMediaItem

internal interface NoteMediaRemoteDataSource {
    suspend fun getNoteMedia(noteId: String): RemoteNoteMediaResponse

    @Throws(InternalError::class)
    suspend fun replaceNoteMedia(
        noteId: String,
        requestId: String,
        baseVersion: Long?,
        media: List<PersistedNoteMediaItem>,
    ): RemoteReplaceNoteMediaResponse
}
