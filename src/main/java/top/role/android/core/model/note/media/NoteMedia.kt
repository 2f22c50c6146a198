/*
 * Serializable note media entry whose type defaults to image, positioned by order.
 */
package top.role.android.core.model.note.media

import kotlinx.serialization.Serializable

@Serializable
data class NoteMedia(
    val type: String = "image",
    val imageId: String,
    val order: Double,
)
