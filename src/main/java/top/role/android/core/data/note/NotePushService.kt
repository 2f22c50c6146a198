/*
 * Pushes one locally stored note's pending change to the remote data source and records the
 * outcome locally. pushOne loads the note by owner and local key, picks a single operation from
 * its pending remote status and unsynced fields, and calls the matching push helper. Each helper
 * writes either the server response or a classified failure back through the local repository,
 * then rethrows the failure so pushOne returns it as Result.failure. Only one operation runs per
 * call, so an archived note with unsynced content needs later calls before the archive itself is
 * sent.
 */
package top.role.android.core.data.note

import java.util.concurrent.CancellationException

import top.role.android.core.database.note.LocalNoteEntity
import top.role.android.core.database.note.hasUnsyncedContentChanges
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncFailure

class NotePushService(
    private val noteLocalRepository: NoteLocalRepository,
    private val noteRemoteDataSource: NoteRemoteDataSource,
) {
    /**
     * Returns success when the note no longer exists locally and also when nothing differs from
     * the synced state, e.g. status null, noteId set, no snapshot, no content changes and pinned
     * equal to syncedPinned makes no remote call.
     */
    suspend fun pushOne(localOwnerUserId: String, localKey: String): Result<Unit> {
        return try {
            val entity = noteLocalRepository.findByLocalKey(localOwnerUserId, localKey)
                ?: return Result.success(Unit)
            when (entity.pendingRemoteStatus) {
                null -> {
                    if (hasPendingContentWork(entity)) {
                        // Content goes first because a note without a noteId has no remote id yet;
                        // the requireNotNull below relies on hasPendingContentWork being false,
                        // which guarantees noteId is non-null.
                        pushContent(localOwnerUserId, localKey)
                    } else if (entity.pinned != entity.syncedPinned) {
                        pushPinned(
                            localOwnerUserId = localOwnerUserId,
                            localKey = localKey,
                            noteId = requireNotNull(entity.noteId),
                            pinned = entity.pinned,
                        )
                    }
                }

                // Delete is sent without checking content or pin, so unsynced edits on a note
                // marked deleted are not uploaded.
                NoteRemoteStatus.Deleted -> pushDelete(localOwnerUserId, localKey, entity.noteId)
                // Repeated calls step through content, then pin, then archive, and the archive is
                // sent only once both match the synced state.
                NoteRemoteStatus.Archived -> {
                    if (hasPendingContentWork(entity)) {
                        pushContent(localOwnerUserId, localKey)
                    } else if (entity.pinned != entity.syncedPinned) {
                        pushPinned(
                            localOwnerUserId = localOwnerUserId,
                            localKey = localKey,
                            noteId = requireNotNull(entity.noteId),
                            pinned = entity.pinned,
                        )
                    } else {
                        pushArchive(localOwnerUserId, localKey, entity.noteId, entity.remoteVersion)
                    }
                }
                // Restore, like delete, skips the content and pin checks.
                NoteRemoteStatus.Active -> pushRestore(localOwnerUserId, localKey, entity.noteId)
            }
            // Reached only when no helper threw; a skipped or finished push both count as success.
            Result.success(Unit)
        } catch (e: CancellationException) {
            // Cancellation propagates instead of being reported as a failed push.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * True for a note never uploaded (no noteId), one whose prepared snapshot is still awaiting
     * confirmation, or one with edited content.
     */
    private fun hasPendingContentWork(note: LocalNoteEntity): Boolean =
        note.noteId == null || note.pendingSnapshotJson != null || note.hasUnsyncedContentChanges

    private suspend fun pushContent(localOwnerUserId: String, localKey: String) {
        // A null result ends the push without a remote call and counts as success; the same
        // snapshot goes to both result handlers so the repository sees exactly what was sent.
        val push = noteLocalRepository.preparePendingSnapshot(localOwnerUserId, localKey) ?: return
        val result = noteRemoteDataSource.upsertNote(push.snapshot)
        result.onSuccess { response ->
            noteLocalRepository.applyPushSuccess(
                localOwnerUserId = localOwnerUserId,
                localKey = localKey,
                pushedSnapshot = push.snapshot,
                outcome = response.outcome,
                response = response.note,
            )
        }.onFailure { error ->
            noteLocalRepository.applyPushFailure(
                localOwnerUserId = localOwnerUserId,
                localKey = localKey,
                pushedSnapshot = push.snapshot,
                failure = classifyFailure(error),
            )
            // Rethrown after the failure is stored so pushOne reports it instead of success.
            throw error
        }
    }

    private suspend fun pushPinned(
        localOwnerUserId: String,
        localKey: String,
        noteId: String,
        pinned: Boolean,
    ) {
        // Sends the pinned value read in pushOne, not a fresh read of the note.
        val result = noteRemoteDataSource.setPinned(noteId = noteId, pinned = pinned)
        result.onSuccess { response ->
            noteLocalRepository.applyPinnedSuccess(
                localOwnerUserId = localOwnerUserId,
                localKey = localKey,
                noteId = noteId,
                pinned = pinned,
            )
        }.onFailure { error ->
            noteLocalRepository.applyPinnedFailure(
                localOwnerUserId = localOwnerUserId,
                localKey = localKey,
                noteId = noteId,
                pinned = pinned,
                failure = classifyFailure(error),
            )
            throw error
        }
    }

    private suspend fun pushArchive(
        localOwnerUserId: String,
        localKey: String,
        noteId: String?,
        @Suppress("UNUSED_PARAMETER") baseVersion: Long?,
    ) {
        // A null or blank noteId throws here before any remote call, and the local record is left
        // unchanged because no failure handler runs.
        val remoteNoteId = requireRemoteNoteId(noteId, "archive")
        // On success the server's returned note is stored with the target status.
        noteRemoteDataSource.archiveNote(remoteNoteId)
            .onSuccess { response ->
                noteLocalRepository.applyLifecycleSuccess(localOwnerUserId, localKey, NoteRemoteStatus.Archived, response.note)
            }
            .onFailure { error ->
                noteLocalRepository.applyLifecycleFailure(localOwnerUserId, localKey, NoteRemoteStatus.Archived, classifyFailure(error))
                throw error
            }
    }

    private suspend fun pushRestore(localOwnerUserId: String, localKey: String, noteId: String?) {
        val remoteNoteId = requireRemoteNoteId(noteId, "restore")
        noteRemoteDataSource.restoreNote(remoteNoteId)
            .onSuccess { response ->
                noteLocalRepository.applyLifecycleSuccess(localOwnerUserId, localKey, NoteRemoteStatus.Active, response.note)
            }
            .onFailure { error ->
                noteLocalRepository.applyLifecycleFailure(localOwnerUserId, localKey, NoteRemoteStatus.Active, classifyFailure(error))
                throw error
            }
    }

    private suspend fun pushDelete(localOwnerUserId: String, localKey: String, noteId: String?) {
        val remoteNoteId = requireRemoteNoteId(noteId, "delete")
        noteRemoteDataSource.softDeleteNote(remoteNoteId)
            .onSuccess { response ->
                noteLocalRepository.applyLifecycleSuccess(localOwnerUserId, localKey, NoteRemoteStatus.Deleted, response.note)
            }
            .onFailure { error ->
                noteLocalRepository.applyLifecycleFailure(localOwnerUserId, localKey, NoteRemoteStatus.Deleted, classifyFailure(error))
                throw error
            }
    }

    /**
     * error throws IllegalStateException, e.g. noteId "  " gives "Remote noteId is required for
     * archive".
     */
    private fun requireRemoteNoteId(noteId: String?, operation: String): String =
        noteId?.takeIf(String::isNotBlank) ?: error("Remote noteId is required for $operation")

    /**
     * Checks the message case-insensitively in order and the first match wins, so "note_deleted"
     * maps to RemoteDeleted. NOTE_NOT_FOUND also maps to Conflict, and a null message becomes
     * "Note sync failed", which is Retryable.
     */
    private fun classifyFailure(error: Throwable): NoteSyncFailure {
        val message = error.message ?: "Note sync failed"
        return when {
            message.contains("NOTE_VERSION_CONFLICT", ignoreCase = true) -> NoteSyncFailure.Conflict(message)
            message.contains("NOTE_NOT_FOUND", ignoreCase = true) -> NoteSyncFailure.Conflict(message)
            message.contains("NOTE_DELETED", ignoreCase = true) -> NoteSyncFailure.RemoteDeleted(message)
            message.contains("NOTE_ARCHIVED", ignoreCase = true) -> NoteSyncFailure.RemoteArchived(message)
            else -> NoteSyncFailure.Retryable(message)
        }
    }
}
