/*
 * Collects flow values by running a note sync for one owner per value and logging the outcome.
 */
package top.role.android.app

import android.util.Log

import kotlinx.coroutines.flow.FlowCollector

private class NoteSyncCollector(
    private val appContainer: AppContainer,
    private val ownerUserId: String,
) : FlowCollector<String> {
    // The emitted value only triggers a sync; the owner is fixed at construction.
    override suspend fun emit(value: String) {
        // Each emit waits for sync to return before logging, so a slow sync holds back the next
        // value; success logs the pull, push and final-pull counts, and failure logs the error.
        appContainer.noteSyncCoordinator.sync(ownerUserId)
            .onSuccess { result ->
                Log.d(
                    "NoteSync",
                    "continuous sync: pull1=${result.firstPullMergedCount}, " +
                        "push=${result.pushSucceededCount}/${result.pushAttemptedCount}, " +
                        "failed=${result.pushFailedCount}, pull2=${result.finalPullMergedCount}",
                )
            }
            .onFailure { error ->
                Log.e("NoteSync", "continuous sync failed", error)
            }
    }
}
