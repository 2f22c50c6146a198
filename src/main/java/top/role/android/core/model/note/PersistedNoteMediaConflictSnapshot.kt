/*
 * Serializable record holding a note id, its version, an update time and the note's media items.
 */
package top.role.android.core.model.note

import kotlinx.serialization.Serializable

@Serializable
data class PersistedNoteMediaConflictSnapshot(
    val noteId: String,
    val version: Long,
    val updatedAt: Long,
    val media: List<PersistedNoteMediaItem>,
)
