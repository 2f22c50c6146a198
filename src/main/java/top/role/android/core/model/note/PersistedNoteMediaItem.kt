/*
 * Serializable pairing of an image id with its integer order among a snapshot's media.
 */
package top.role.android.core.model.note

import kotlinx.serialization.Serializable

@Serializable
data class PersistedNoteMediaItem(
    val imageId: String,
    val order: Int,
)
