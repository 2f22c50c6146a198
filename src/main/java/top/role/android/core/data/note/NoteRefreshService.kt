/*
 * Pulls remote note changes page by page after the given checkpoint and merges each snapshot for
 * the local owner until a page reports done. It returns the merge count with that page's
 * checkpoint, and wraps any non-cancellation error in a failed Result.
 */
package top.role.android.core.data.note

import java.util.concurrent.CancellationException

import top.role.android.core.model.note.NotePullCheckpoint

class NoteRefreshService(
  private val noteRemoteDataSource: NoteRemoteDataSource,
  private val noteRemoteMergeService: NoteRemoteMergeService,
) {
  suspend fun refresh(
    localOwnerUserId: String,
    checkpoint: NotePullCheckpoint? = null,
    pageLimit: Int = 100,
  ): Result<NoteRefreshResult> {
    try {
      var mergedCount = 0
      var cursor: String? = null
      var previousCursor: String? = null

      while (true) {
        // getOrThrow turns a failed pull into an exception caught below, and merges from earlier
        // pages are not undone here.
        val response = noteRemoteDataSource.pullNoteChanges(checkpoint, cursor, pageLimit).getOrThrow()
        // Holds the cursor of the page just fetched, so the check below can compare against it.
        previousCursor = cursor
        response.changes.forEach { snapshot ->
          noteRemoteMergeService.merge(localOwnerUserId, snapshot)
          mergedCount += 1
        }

        // A done page must carry nextCheckpoint; otherwise error throws and the refresh fails.
        if (response.isDone) {
          return Result.success(
            NoteRefreshResult(
              mergedCount = mergedCount,
              nextCheckpoint = response.nextCheckpoint
                ?: error("Note pull completed without checkpoint"),
            )
          )
        }

        cursor = response.continueCursor
          ?: error("Note pull is not done but continueCursor is missing")
        // A repeated cursor would loop forever on the same page.
        check(cursor != previousCursor) { "Note pull cursor did not advance" }
      }
    } catch (e: CancellationException) {
      // Cancellation must propagate instead of becoming a failed result.
      throw e
    } catch (e: Exception) {
      return Result.failure(e)
    }
  }
}
