/*
 * Serializable page of pulled note changes; a missing changes, continueCursor or nextCheckpoint
 * field decodes as empty or null.
 */
package top.role.android.core.data.note.remote

import kotlinx.serialization.Serializable

@Serializable
data class RemoteNotePullResponse(
    val changes: List<RemoteNote> = emptyList(),
    val snapshotAt: Double,
    val continueCursor: String?
        = null,
    val isDone: Boolean,
    val nextCheckpoint: Double? = null,
)
