/*
 * Note media payload plus an ok flag; absent media decodes to an empty list.
 */
package top.role.android.core.data.image.remote

import kotlinx.serialization.Serializable

@Serializable
data class RemoteReplaceNoteMediaResponse(
    val ok: Boolean,
    val noteId: String,
    val version: Double,
    val updatedAt: Double,
    val media: List<RemoteNoteMedia> = emptyList()
)
