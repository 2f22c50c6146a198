/*
 * Synchronizes one room's notes with the remote service in three steps: pull server changes and
 * merge them locally, process pending lifecycle operations, then push locally changed notes.
 * NoteSyncEngine runs each whole room sync under one mutex, so two calls never interleave their
 * steps. Pulls are driven by a checkpoint stored per owner. Without one, a full pull seeds it;
 * with one, a paged incremental pull advances it only after every page has merged. Pushes build or
 * reuse a persisted snapshot, record the submitted revision before uploading, and report success
 * or failure against that revision.
 */
package top.role.android.core.data.note.sync

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import top.role.android.core.data.note.NotePullMerger
import top.role.android.core.data.note.NoteRemoteDataSource
import top.role.android.core.data.note.remote.RemoteNotePullResponse
import top.role.android.core.database.note.repository.LocalNoteRepository
import top.role.android.core.model.note.PersistedNoteConflictSnapshot
import top.role.android.core.model.note.PersistedNoteSyncSnapshot
import top.role.android.core.model.note.content.NoteContentCodec
import top.role.android.core.storage.NoteSyncCheckpointStorage

internal class NoteSyncEngine(
    private val noteRepository: LocalNoteRepository,
    private val remoteDataSource: NoteRemoteDataSource,
    private val snapshotBuilder: NoteSyncSnapshotBuilder,
    private val pullMerger: NotePullMerger,
    private val checkpointStorage: NoteSyncCheckpointStorage,
    private val lifecycleService: NoteLifecycleOperationService,
    private val json: Json,
) {
    /**
     * Shared by every call on this instance, so syncs of different rooms also wait for each other.
     */
    private val syncMutex = Mutex()

    suspend fun syncRoom(
        localRoomId: String,
        localOwnerUserId: String,
        limit: Int = 50,
    ) {
        // Validation runs inside the lock, so an invalid call still waits for a running sync
        // before it fails with IllegalArgumentException.
        syncMutex.withLock {
            require(localRoomId.isNotBlank()) { "LOCAL_ROOM_ID_REQUIRED" }
            require(localOwnerUserId.isNotBlank()) { "LOCAL_OWNER_USER_ID_REQUIRED" }
            require(limit in 1..100) { "NOTE_SYNC_LIMIT_INVALID" }

            pullRoom(
                localRoomId = localRoomId,
                localOwnerUserId = localOwnerUserId,
                limit = limit,
            )
            // Runs before the push, which skips any note that still has unfinished lifecycle
            // operations.
            lifecycleService.processRoom(
                localRoomId = localRoomId,
                limit = limit,
            )
            pushRoomInternal(localRoomId, limit)
        }
    }

    private suspend fun pullRoom(
        localRoomId: String,
        localOwnerUserId: String,
        limit: Int,
    ) {
        // The checkpoint is keyed by owner, not by room. Null means no pull has yet completed for
        // this owner.
        val checkpoint = checkpointStorage.getCheckpoint(localOwnerUserId)
        if (checkpoint == null) {
            pullInitial(localRoomId, localOwnerUserId)
            return
        }

        pullIncremental(
            localRoomId = localRoomId,
            localOwnerUserId = localOwnerUserId,
            checkpoint = checkpoint,
            limit = limit,
        )
    }

    private suspend fun pullInitial(
        localRoomId: String,
        localOwnerUserId: String,
    ) {
        // Fetches everything in one call, with no limit. The checkpoint is saved only after the
        // merge, so if the merge fails the next sync repeats the full pull.
        val response = remoteDataSource.pullNotes().getOrThrow()
        pullMerger.mergePage(
            localRoomId = localRoomId,
            remoteNotes = response.notes,
        )
        checkpointStorage.saveCheckpoint(
            localOwnerUserId = localOwnerUserId,
            checkpoint = response.pulledAt,
        )
    }

    private suspend fun pullIncremental(
        localRoomId: String,
        localOwnerUserId: String,
        checkpoint: Double,
        limit: Int,
    ) {
        // Both start as null on the first request. The snapshot is then pinned from the first
        // response, and the cursor comes from each page.
        var snapshotAt: Double? = null
        var cursor: String? = null
        lateinit var response: RemoteNotePullResponse

        while (true) {
            response = remoteDataSource.pullNoteChanges(
                checkpoint = checkpoint,
                snapshotAt = snapshotAt,
                cursor = cursor,
                limit = limit,
            ).getOrThrow()

            // Every page of one pull must come from the same server snapshot.
            val currentSnapshotAt = snapshotAt
            if (currentSnapshotAt == null) {
                snapshotAt = response.snapshotAt
            } else {
                // For example, if page one reports 1000.0 and page two reports 1001.0, the pull
                // throws. Pages already merged stay merged, but the stored checkpoint is not
                // advanced.
                require(response.snapshotAt == currentSnapshotAt) {
                    "NOTE_PULL_SNAPSHOT_CHANGED"
                }
            }

            pullMerger.mergePage(
                localRoomId = localRoomId,
                remoteNotes = response.changes,
            )

            // After the loop, response holds the last page, whose nextCheckpoint is saved below.
            if (response.isDone) break

            val continueCursor = response.continueCursor
                ?: throw IllegalArgumentException("NOTE_PULL_CURSOR_MISSING")

            require(continueCursor.isNotBlank()) { "NOTE_PULL_CURSOR_EMPTY" }
            // A server that returns the same cursor again would otherwise make this loop request
            // the same page forever.
            require(continueCursor != cursor) { "NOTE_PULL_CURSOR_NOT_ADVANCING" }

            cursor = continueCursor
        }

        // This is reached only when every page has merged. Any exception above leaves the old
        // checkpoint, so the next sync pulls again from it.
        checkpointStorage.saveCheckpoint(
            localOwnerUserId = localOwnerUserId,
            checkpoint = requireNotNull(response.nextCheckpoint) { "NOTE_PULL_CHECKPOINT_MISSING" },
        )
    }

    private suspend fun pushRoomInternal(
        localRoomId: String,
        limit: Int,
    ) {
        noteRepository.recoverInterruptedSyncs(localRoomId)

        val candidates = noteRepository.findNotesToSync(localRoomId, limit)
        candidates.forEach { candidate ->
            try {
                // A skipped note keeps its local changes and stays a candidate for a later sync.
                if (!lifecycleService.hasUnfinishedOperations(localRoomId, candidate.localNoteId)) {
                    pushNote(localRoomId, candidate.localNoteId)
                }
            } catch (throwable: Exception) {
                // Cancellation is rethrown so that coroutine cancellation still stops the sync.
                // Every other failure is dropped here.
                if (throwable is CancellationException) throw throwable
                // A failed note doesn't stop the rest of the room from syncing.
            }
        }
    }

    private suspend fun pushNote(
        localRoomId: String,
        localNoteId: String,
    ) {
        // A note that has disappeared since the candidate query is silently skipped.
        val current = noteRepository.findNote(localRoomId, localNoteId) ?: return
        var submittedRevision: Long? = null

        try {
            val snapshot: PersistedNoteSyncSnapshot
            val submittedSnapshot: String

            // A blank pending snapshot means no submission is outstanding, so a fresh one is built
            // and stored with a guard on the current localRevision. Otherwise the stored snapshot
            // and its revision are resent unchanged, even if the note has been edited since.
            if (current.pendingSnapshotJson.isNullOrBlank()) {
                snapshot = snapshotBuilder.build(current)
                submittedSnapshot = json.encodeToString(
                    PersistedNoteSyncSnapshot.serializer(),
                    snapshot,
                )

                val submitted = noteRepository.markSubmitted(
                    localRoomId = localRoomId,
                    localNoteId = localNoteId,
                    expectedRevision = current.localRevision,
                    snapshotJson = submittedSnapshot,
                )

                // Stays null if building, encoding or markSubmitted throws, so in that case no
                // failure is recorded below.
                submittedRevision = checkNotNull(submitted.submittedRevision) {
                    "NOTE_SUBMITTED_REVISION_MISSING"
                }
            } else {
                snapshot = json.decodeFromString(
                    PersistedNoteSyncSnapshot.serializer(),
                    current.pendingSnapshotJson,
                )
                submittedRevision = requireNotNull(current.submittedRevision) {
                    "NOTE_SUBMITTED_REVISION_MISSING"
                }
            }

            // getOrThrow turns a failed result into an exception, which the catch below handles.
            val response = remoteDataSource.upsertNote(snapshot).getOrThrow()
            val remote = response.note

            noteRepository.markSyncSucceeded(
                localRoomId = localRoomId,
                localNoteId = localNoteId,
                remoteNoteId = remote.id,
                remoteVersion = remote.version.toLong(),
                remoteUpdatedAt = remote.updatedAt.toLong(),
                submittedRevision = requireNotNull(submittedRevision) {
                    "NOTE_SUBMITTED_REVISION_MISSING"
                },
            )
        } catch (error: Exception) {
            if (error is CancellationException) throw error

            // A push on a stale version records the server copy as the conflict to resolve.
            if (error.message?.contains("NOTE_VERSION_CONFLICT") == true && current.remoteNoteId != null) {
                val remote = remoteDataSource.pullNotes().getOrThrow().notes.first { it.id == current.remoteNoteId }
                val conflict = PersistedNoteConflictSnapshot(
                    noteId = remote.id,
                    clientKey = remote.clientKey,
                    dayKey = remote.dayKey,
                    onlyDay = remote.onlyDay,
                    title = remote.title.orEmpty(),
                    text = NoteContentCodec.extractText(remote.content),
                    pinned = remote.pinned ?: false,
                    remoteStatus = remote.status,
                    version = remote.version.toLong(),
                    updatedAt = remote.updatedAt.toLong(),
                    content = remote.content,
                )
                noteRepository.markConflict(
                    localRoomId = localRoomId,
                    localNoteId = localNoteId,
                    remoteVersion = conflict.version,
                    remoteUpdatedAt = conflict.updatedAt,
                    remoteSnapshotJson = json.encodeToString(PersistedNoteConflictSnapshot.serializer(), conflict),
                )
                throw error
            }
            // Only a submission that was actually recorded is marked as failed.
            submittedRevision?.let { revision ->
                noteRepository.markSyncFailed(
                    localRoomId = localRoomId,
                    localNoteId = localNoteId,
                    submittedRevision = revision,
                    errorMessage = error.message,
                )
            }
            // Rethrown after recording, so pushRoomInternal sees the failure and moves on to the
            // next note.
            throw error
        }
    }
}
