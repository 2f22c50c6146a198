/*
 * Tallies pull counts, push attempts, successes and failures, checkpoint commit and errors; every
 * field defaults to zero, false or empty.
 */
package top.role.android.core.data.note.sync

data class NoteSyncResult(
    val initialPullCount: Int = 0,
    val incrementalPullCount: Int = 0,
    val pushAttemptedCount: Int = 0,
    val pushSucceededCount: Int = 0,
    val pushFailedCount: Int = 0,
    val checkpointCommitted: Boolean = false,
    val errors: List<NoteSyncError> = emptyList(),
)
