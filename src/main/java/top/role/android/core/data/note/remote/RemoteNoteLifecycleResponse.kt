/*
 * Serializable lifecycle reply pairing an outcome string with the returned note.
 */
package top.role.android.core.data.note.remote

import kotlinx.serialization.Serializable

@Serializable
data class RemoteNoteLifecycleResponse(
    val outcome: String,
    val note: RemoteNote,
)
