/*
 * Pushes one note's ordered image list to the server, or a batch of notes, and records each
 * outcome in local sync state. pushOne checks the sync state, a non-blank note id and that every
 * image is uploaded, then has the media repository prepare a pending snapshot, which pushPrepared
 * sends with its request id and base version. A success is applied together with a fresh read of
 * local images. A thrown error is sorted by its message text into retryable, version-conflict or
 * remote-missing outcomes, and a version conflict fetches the server's media list when it can.
 * pushPending runs pushOne over candidate notes and tallies the results.
 */
package top.role.android.core.data.image.note

import top.role.android.core.data.image.NoteImageLocalRepository
import top.role.android.core.database.entity.LocalNoteImageEntity
import top.role.android.core.model.note.NoteMediaSyncFailure
import top.role.android.core.model.note.NoteMediaSyncState
import top.role.android.core.model.note.PersistedNoteMediaConflictSnapshot
import top.role.android.core.model.note.PersistedNoteMediaItem
import top.role.android.core.model.note.PersistedNoteMediaSyncSnapshot
import kotlin.coroutines.cancellation.CancellationException

/**
 * Pushes the uploaded local images of a note as its remote media list.
 *
 * A note's media is only pushed once all of its images have been uploaded; the outcome is recorded locally.
 */
class NoteMediaPushService(
    private val imageLocalRepository: NoteImageLocalRepository,
    private val mediaLocalRepository: NoteMediaLocalRepository,
    private val mediaRemoteDataSource: NoteMediaRemoteDataSource,
) {
    /**
     * Every exception thrown here, including the require checks and the missing-imageId throw in
     * buildCurrentMedia, comes back as a failed Result rather than propagating. Expected non-push
     * outcomes return a NoWork or Waiting* value instead.
     */
    suspend fun pushOne(ownerUserId: String, noteLocalKey: String): Result<NoteMediaPushResult> = runCatching {
        require(ownerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
        require(noteLocalKey.isNotBlank()) { "NOTE_LOCAL_KEY_REQUIRED" }

        val mediaEntity = mediaLocalRepository.findForNote(ownerUserId, noteLocalKey)
            ?: return@runCatching NoteMediaPushResult.NoWork

        // Only Pending and Waiting entities are pushed. Any other state, such as one already in
        // conflict, ends as NoWork.
        if (mediaEntity.syncState != NoteMediaSyncState.Pending && mediaEntity.syncState != NoteMediaSyncState.Waiting) {
            return@runCatching NoteMediaPushResult.NoWork
        }

        val noteId = mediaEntity.noteId?.takeIf(String::isNotBlank)
            ?: return@runCatching NoteMediaPushResult.WaitingForNoteIdentity

        val localImages = imageLocalRepository.listForNote(ownerUserId, noteLocalKey)
        // The name aside, this is true when any image is still not uploaded or lacks an imageId. A
        // note with no local images gives false, so it goes on to push an empty media list.
        val almostReady = localImages.any { it.uploadState != "uploaded" || it.imageId.isNullOrBlank() }
        if (almostReady) {
            return@runCatching NoteMediaPushResult.WaitingForImageAssets
        }

        val currentMedia = buildCurrentMedia(localImages)
        // A null return from the repository means there is nothing to send, and it is reported as
        // NoWork rather than as a failure.
        val prepared = mediaLocalRepository.preparePendingSnapshot(
            ownerUserId = ownerUserId,
            noteLocalKey = noteLocalKey,
            noteId = noteId,
            media = currentMedia,
        ) ?: return@runCatching NoteMediaPushResult.NoWork

        pushPrepared(ownerUserId, noteLocalKey, prepared)
    }

    private suspend fun pushPrepared(
        ownerUserId: String,
        noteLocalKey: String,
        prepared: PreparedNoteMediaPush,
    ): NoteMediaPushResult {
        val snapshot = prepared.snapshot

        return try {
            val response = mediaRemoteDataSource.replaceNoteMedia(
                noteId = snapshot.noteId,
                requestId = snapshot.requestId,
                baseVersion = snapshot.baseVersion,
                media = snapshot.media,
            )
            // Images are read again after the network call, so the success is compared against
            // local state as it is now, not as it was when the snapshot was built.
            val confirmedImages = imageLocalRepository.listForNote(ownerUserId, noteLocalKey)
            mediaLocalRepository.applyPushSuccess(
                ownerUserId = ownerUserId,
                noteLocalKey = noteLocalKey,
                sentSnapshot = snapshot,
                serverVersion = response.version.toLong(),
                updatedAt = response.updatedAt.toLong(),
                currentMedia = buildComparableCurrentMedia(confirmedImages),
            )
            NoteMediaPushResult.Success(
                noteId = response.noteId,
                version = response.version.toLong(),
                mediaCount = response.media.size,
            )
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so that a cancelled coroutine is not recorded as a sync
            // failure.
            if (throwable is CancellationException) throw throwable
            handlePushFailure(
                ownerUserId = ownerUserId,
                noteLocalKey = noteLocalKey,
                sentSnapshot = snapshot,
                error = throwable,
            )
        }
    }

    suspend fun pushPending(
        ownerUserId: String,
        limit: Int = 50,
    ): NoteMediaPushBatchResult {
        require(ownerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
        require(limit > 0) { "MEDIA_PUSH_LIMIT_INVALID" }

        // This runs before findNeedingSync, so whatever the reset changes is already in place when
        // the candidates are queried.
        mediaLocalRepository.resetInterruptedSync(ownerUserId)

        val candidates = mediaLocalRepository.findNeedingSync(ownerUserId, limit)
        var successCount = 0
        var waitingCount = 0
        var conflictCount = 0
        var noWorkCount = 0
        var failedCount = 0

        // Notes are pushed one after another. Each result raises exactly one counter, so the
        // counters always add up to attemptedCount.
        candidates.forEach { entity ->
            val result = pushOne(ownerUserId, entity.noteLocalKey)
            result.fold(
                onSuccess = {
                    when (it) {
                        is NoteMediaPushResult.Success -> successCount++
                        is NoteMediaPushResult.Waiting -> waitingCount++
                        is NoteMediaPushResult.Conflict -> conflictCount++
                        NoteMediaPushResult.NoWork,
                        NoteMediaPushResult.WaitingForNoteIdentity,
                        NoteMediaPushResult.WaitingForImageAssets,
                        -> noWorkCount++
                    }
                },
                onFailure = { failedCount++ },
            )
        }

        return NoteMediaPushBatchResult(
            attemptedCount = candidates.size,
            succeededCount = successCount,
            waitingCount = waitingCount,
            conflictCount = conflictCount,
            skippedCount = noWorkCount,
            failedCount = failedCount,
        )
    }

    private suspend fun handlePushFailure(
        ownerUserId: String,
        noteLocalKey: String,
        sentSnapshot: PersistedNoteMediaSyncSnapshot,
        error: Throwable,
    ): NoteMediaPushResult {
        // The when is exhaustive over the four failure kinds that classifyFailure can produce.
        return when (val failure = classifyFailure(error)) {
            is NoteMediaSyncFailure.Retryable -> {
                // A retryable failure keeps the sent snapshot, and the note is reported as Waiting
                // with the error text.
                mediaLocalRepository.applyRetryableFailure(
                    ownerUserId = ownerUserId,
                    noteLocalKey = noteLocalKey,
                    sentSnapshot = sentSnapshot,
                    errorMessage = failure.message,
                )
                NoteMediaPushResult.Waiting(failure.message)
            }

            is NoteMediaSyncFailure.Conflict -> {
                hydrateVersionConflict(
                    ownerUserId = ownerUserId,
                    noteLocalKey = noteLocalKey,
                    noteId = sentSnapshot.noteId,
                    message = failure.message,
                )
                NoteMediaPushResult.Conflict(failure.message)
            }

            is NoteMediaSyncFailure.RemoteDeleted,
            is NoteMediaSyncFailure.RemoteNotFound,
            -> {
                // A deleted or missing remote note has no server media to fetch, so the conflict
                // is recorded without a snapshot.
                mediaLocalRepository.markConflictWithoutSnapshot(
                    ownerUserId = ownerUserId,
                    noteLocalKey = noteLocalKey,
                    message = failure.message,
                )
                NoteMediaPushResult.Conflict(failure.message)
            }
        }
    }

    private fun classifyFailure(error: Throwable): NoteMediaSyncFailure {
        // A null or blank message falls back to a fixed text. Since that text matches no marker,
        // the failure is classified as Retryable.
        val raw = error.message
            ?.takeIf(String::isNotBlank)
            ?: "Note media sync failed"
        // Markers are checked in order and without regard to case. A message holding both
        // MEDIA_VERSION_CONFLICT and NOTE_DELETED is classified as Conflict.
        return when {
            raw.contains("MEDIA_VERSION_CONFLICT", ignoreCase = true) -> NoteMediaSyncFailure.Conflict(raw)
            raw.contains("NOTE_NOT_FOUND", ignoreCase = true) -> NoteMediaSyncFailure.RemoteNotFound(raw)
            raw.contains("NOTE_DELETED", ignoreCase = true) -> NoteMediaSyncFailure.RemoteDeleted(raw)
            else -> NoteMediaSyncFailure.Retryable(raw)
        }
    }

    private suspend fun hydrateVersionConflict(
        ownerUserId: String,
        noteLocalKey: String,
        noteId: String,
        message: String,
    ) {
        // Any error while fetching is turned into null, so a failed lookup still records the
        // conflict, only without a snapshot.
        val remote = runCatching { mediaRemoteDataSource.getNoteMedia(noteId) }.getOrNull()
        if (remote == null) {
            mediaLocalRepository.markConflictWithoutSnapshot(
                ownerUserId = ownerUserId,
                noteLocalKey = noteLocalKey,
                message = message,
            )
            return
        }

        // Remote items that are not images are dropped. The rest are sorted by their server order
        // and renumbered from zero, so server orders 3 and 7 become 0 and 1.
        mediaLocalRepository.markConflict(
            ownerUserId = ownerUserId,
            noteLocalKey = noteLocalKey,
            remoteSnapshot = PersistedNoteMediaConflictSnapshot(
                noteId = remote.noteId,
                version = remote.version.toLong(),
                updatedAt = remote.updatedAt.toLong(),
                media = remote.media
                    .asSequence()
                    .filter { it.type == "image" }
                    .sortedBy { it.order }
                    .mapIndexed { index, item ->
                        PersistedNoteMediaItem(
                            imageId = item.imageId,
                            order = index,
                        )
                    }
                    .toList(),
            ),
            message = message,
        )
    }

    /**
     * Images are sorted by position and given dense order values. For example, positions 2, 5 and
     * 9 map to orders 0, 1 and 2. The imageId throw cannot be reached after the check in pushOne.
     */
    private fun buildCurrentMedia(localImages: List<LocalNoteImageEntity>): List<PersistedNoteMediaItem> {
        return localImages
            .asSequence()
            .sortedBy { it.position }
            .mapIndexed { index, image ->
                PersistedNoteMediaItem(
                    imageId = image.imageId?.takeIf(String::isNotBlank)
                        ?: throw IllegalArgumentException("Uploaded note image is missing imageId"),
                    order = index,
                )
            }
            .toList()
    }

    /**
     * Unlike buildCurrentMedia, this never throws. An image without a remote id still takes its
     * place in the list under a "local:" key, so the comparison sees it.
     */
    private fun buildComparableCurrentMedia(localImages: List<LocalNoteImageEntity>): List<PersistedNoteMediaItem> {
        return localImages
            .asSequence()
            .sortedBy { it.position }
            .mapIndexed { index, image ->
                PersistedNoteMediaItem(
                    // Images without a remote id are compared by their local key.
                    imageId = image.imageId?.takeIf(String::isNotBlank) ?: "local:${image.localImageKey}",
                    order = index,
                )
            }
            .toList()
    }
}
