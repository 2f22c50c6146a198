/*
 * Runs a note sync for one owner: it pulls remote changes, pushes local notes that need syncing,
 * moves image and media work, then pulls again. One mutex serialises sync, refresh and checkpoint
 * reset, so only one of them reads or writes the stored pull checkpoint at a time. Errors come
 * back as a failed Result instead of being thrown.
 */
package top.role.android.core.data.note

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import top.role.android.core.data.image.NoteImageService
import top.role.android.core.data.image.note.NoteMediaPushService
import top.role.android.core.data.image.note.NoteMediaRefreshService
import top.role.android.core.storage.NoteSyncCheckpointStorage

class NoteSyncCoordinator(
    private val noteRefreshService: NoteRefreshService,
    private val notePushService: NotePushService,
    private val noteLocalRepository: NoteLocalRepository,
    private val noteImageService: NoteImageService,
    private val noteMediaRefreshService: NoteMediaRefreshService,
    private val noteMediaPushService: NoteMediaPushService,
    private val checkpointStorage: NoteSyncCheckpointStorage
) {
    private val syncMutex = Mutex()

    /**
     * Invalid arguments or a failed refresh make the whole Result fail. Push, image and media
     * errors are only counted or ignored, so the sync keeps going.
     */
    suspend fun sync(ownerUserId: String, pageLimit: Int = 100): Result<NoteSyncResult> = syncMutex.withLock {
        runCatching {
            require(ownerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
            require(pageLimit > 0) { "NOTE_SYNC_PAGE_LIMIT_INVALID" }

            val refreshResult = refreshAndPersistCheckpoint(ownerUserId, pageLimit).getOrThrow()
            val pending = noteLocalRepository.findNotesNeedingSync(ownerUserId)

            var pushed = 0
            var failed = 0
            for (entity in pending) {
                notePushService.pushOne(ownerUserId, entity.localKey)
                    .onSuccess {
                        pushed += 1
                        // After a successful push, the note is looked up again by client key. If
                        // it now has a non-blank remote id, its images are rebound from the pushed
                        // local key to the found entry's local key.
                        val remote = noteLocalRepository.findByClientKey(ownerUserId, entity.clientKey)
                        val remoteNoteId = remote?.noteId?.takeIf { it.isNotBlank() }
                        if (remote != null && remoteNoteId != null) {
                            noteImageService.rebindNote(
                                ownerUserId = ownerUserId,
                                sourceLocalNoteKey = entity.localKey,
                                targetLocalNoteKey = remote.localKey,
                                noteId = remoteNoteId
                            )
                        }
                    }
                    .onFailure {
                        failed += 1
                    }
            }

            // The image upload and media steps each run in their own runCatching, so their errors
            // are dropped and never fail the sync.
            runCatching {
                noteImageService.uploadPending(ownerUserId)
            }

            val remoteBacked = noteLocalRepository.findRemoteBackedNotes(ownerUserId)
            for (entity in remoteBacked) {
                // Notes whose id is null or blank are skipped.
                val noteId = entity.noteId?.takeIf { it.isNotBlank() } ?: continue
                runCatching {
                    noteMediaRefreshService.refreshOne(
                        ownerUserId = ownerUserId,
                        noteLocalKey = entity.localKey,
                        noteId = noteId
                    )
                }
            }
            runCatching {
                noteMediaPushService.pushPending(ownerUserId)
            }

            // This second pull picks up the server state after the pushes. It starts from the
            // checkpoint the first pull saved.
            val refreshAfter = refreshAndPersistCheckpoint(ownerUserId, pageLimit).getOrThrow()
            NoteSyncResult(
                pulledInFirstRefresh = refreshResult.mergedCount,
                pendingPushRequested = pending.size,
                pushedSuccess = pushed,
                pushedFailed = failed,
                mergedInSecondRefresh = refreshAfter.mergedCount
            )
        }
    }

    suspend fun refresh(
        ownerUserId: String,
        pageLimit: Int = 100
    ): Result<NoteRefreshResult> = syncMutex.withLock {
        refreshAndPersistCheckpoint(ownerUserId, pageLimit)
    }

    private suspend fun refreshAndPersistCheckpoint(
        ownerUserId: String,
        pageLimit: Int
    ): Result<NoteRefreshResult> = runCatching {
        // If the refresh fails, getOrThrow exits before the save, so the stored checkpoint stays
        // unchanged.
        val checkpoint = checkpointStorage.getPullCheckpoint(ownerUserId)
        val result = noteRefreshService.refresh(ownerUserId, checkpoint, pageLimit).getOrThrow()
        checkpointStorage.savePullCheckpoint(ownerUserId, result.nextCheckpoint)
        result
    }

    /**
     * Holding the lock stops a clear from landing between a running sync's read and save of the
     * checkpoint.
     */
    suspend fun resetPullCheckpoint(ownerUserId: String) {
        syncMutex.withLock {
            checkpointStorage.clearPullCheckpoint(ownerUserId)
        }
    }
}
