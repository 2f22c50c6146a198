/*
 * Per-outcome counts from one batch push of note media.
 */
package top.role.android.core.data.image.note

data class NoteMediaPushBatchResult(
    val attemptedCount: Int,
    val succeededCount: Int,
    val waitingCount: Int,
    val conflictCount: Int,
    val skippedCount: Int,
    val failedCount: Int,
)
