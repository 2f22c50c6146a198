/*
 * Holds one page of pulled remote note snapshots, plus cursor, completion flag and checkpoint.
 */
package top.role.android.core.model.note

import kotlinx.serialization.Serializable

/**
 * Omitted fields decode to their empty or null defaults, but isDone has no default, so it must be
 * present.
 */
@Serializable
data class PullNoteChangesResponse(
    val changes: List<RemoteNoteSnapshot> = emptyList(),
    val continueCursor: String? = null,
    val isDone: Boolean,
    val nextCheckpoint: NotePullCheckpoint? = null
)
