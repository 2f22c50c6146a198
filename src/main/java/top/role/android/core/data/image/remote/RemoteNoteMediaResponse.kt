/*
 * Serializable note media payload; a missing media field decodes to an empty list.
 */
package top.role.android.core.data.image.remote

import kotlinx.serialization.Serializable

@Serializable
data class RemoteNoteMediaResponse(
    val noteId: String,
    val version: Double,
    val updatedAt: Double,
    val media: List<RemoteNoteMedia> = emptyList()
)
