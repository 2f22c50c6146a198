/*
 * Holds one pull round: the remote note snapshots received and the checkpoint to resume from.
 */
package top.role.android.core.data.note

import top.role.android.core.model.note.NotePullCheckpoint
import top.role.android.core.model.note.RemoteNoteSnapshot

data class NotePullRoundResult(
    val changes: List<RemoteNoteSnapshot>,
    val nextCheckpoint: NotePullCheckpoint
)
