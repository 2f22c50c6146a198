/*
 * Reports how many notes a refresh merged and the checkpoint it reached.
 */
package top.role.android.core.data.note

import top.role.android.core.model.note.NotePullCheckpoint

data class NoteRefreshResult(
    val mergedCount: Int,
    val nextCheckpoint: NotePullCheckpoint
)
