/*
 * Serializable push reply pairing the server's outcome with the resulting note.
 */
package top.role.android.core.data.note.remote

import kotlinx.serialization.Serializable

@Serializable
data class RemoteNotePushResponse(
    val outcome: RemoteNotePushOutcome,
    val note: RemoteNote,
)
