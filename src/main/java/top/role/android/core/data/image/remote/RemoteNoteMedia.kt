/*
 * Serializable note media entry naming an image id plus a Double order.
 */
package top.role.android.core.data.image.remote

import kotlinx.serialization.Serializable

@Serializable
data class RemoteNoteMedia(
    val type: String,
    val imageId: String,
    val order: Double,
)
