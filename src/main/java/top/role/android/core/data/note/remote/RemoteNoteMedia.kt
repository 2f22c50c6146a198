/*
 * Serializable media item attached to a note, with type defaulting to "image" when omitted.
 */
package top.role.android.core.data.note.remote

import kotlinx.serialization.Serializable

@Serializable
data class RemoteNoteMedia(
    val type: String = "image",
    val imageId: String,
    val order: Double,
)
