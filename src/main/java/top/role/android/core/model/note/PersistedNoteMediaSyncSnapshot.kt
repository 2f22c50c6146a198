/*
 * Serializable value class holding a request id, note id, optional base version and media item
 * list.
 */
package top.role.android.core.model.note

import kotlinx.serialization.Serializable

/**
 * The kotlinx serializer encodes a null baseVersion as null.
 */
@Serializable
data class PersistedNoteMediaSyncSnapshot(
    val requestId: String,
    val noteId: String,
    val baseVersion: Long?,
    val media: List<PersistedNoteMediaItem>,
)
