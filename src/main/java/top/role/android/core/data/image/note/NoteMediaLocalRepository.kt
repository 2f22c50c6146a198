/*
 * Keeps one local record per owner and note that tracks whether the note's media list still has to
 * be pushed to the server, stored through the DAO. Local edits call markPending. A push starts
 * with preparePendingSnapshot, which freezes the media list as a JSON snapshot with a request id
 * and moves the record to Syncing. The result is then recorded by applyPushSuccess,
 * applyRetryableFailure or one of the conflict methods. The success and retry handlers act only
 * when the stored snapshot's request id matches the one sent, so a result for a replaced push is
 * ignored. Every write reads the row, copies it and upserts the whole entity.
 */
package top.role.android.core.data.image.note

import java.util.UUID
import kotlinx.serialization.json.Json
import top.role.android.core.database.dao.LocalNoteMediaSyncDao
import top.role.android.core.database.entity.LocalNoteMediaSyncEntity
import top.role.android.core.model.note.NoteMediaSyncState
import top.role.android.core.model.note.PersistedNoteMediaConflictSnapshot
import top.role.android.core.model.note.PersistedNoteMediaItem
import top.role.android.core.model.note.PersistedNoteMediaSyncSnapshot

class NoteMediaLocalRepository(
    private val dao: LocalNoteMediaSyncDao,
) {
    /**
     * ignoreUnknownKeys lets stored snapshot JSON that holds properties the snapshot classes do
     * not declare still decode instead of throwing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Blank arguments fail with IllegalArgumentException before the DAO is queried. The result is
     * null when the note has no row.
     */
    suspend fun findForNote(
        localOwnerUserId: String,
        noteLocalKey: String,
    ): LocalNoteMediaSyncEntity? {
        requireOwnerUserId(localOwnerUserId)
        requireNoteLocalKey(noteLocalKey)
        return dao.findForNote(localOwnerUserId, noteLocalKey)
    }

    /**
     * Same lookup, keyed by the server note id instead of the local key.
     */
    suspend fun findByNoteId(
        localOwnerUserId: String,
        noteId: String,
    ): LocalNoteMediaSyncEntity? {
        requireOwnerUserId(localOwnerUserId)
        require(noteId.isNotBlank()) { "NOTE_ID_REQUIRED" }
        return dao.findByNoteId(localOwnerUserId, noteId)
    }

    /**
     * limit must be at least 1. Which states count as needing sync is decided by the DAO query.
     */
    suspend fun findNeedingSync(
        localOwnerUserId: String,
        limit: Int = 50,
    ): List<LocalNoteMediaSyncEntity> {
        requireOwnerUserId(localOwnerUserId)
        require(limit > 0) { "MEDIA_SYNC_LIMIT_INVALID" }
        return dao.findNeedingSync(localOwnerUserId, limit)
    }

    /**
     * Returns the note's row, creating it as Synced with no snapshot when absent. A brand-new row
     * therefore has nothing to push. Example: a row holding noteId null plus an argument of "n1"
     * gives "n1" and a fresh localUpdatedAt. A row already holding "n0" is returned unchanged.
     */
    suspend fun ensureState(
        localOwnerUserId: String,
        noteLocalKey: String,
        noteId: String? = null,
    ): LocalNoteMediaSyncEntity {
        requireOwnerUserId(localOwnerUserId)
        requireNoteLocalKey(noteLocalKey)
        val existing = dao.findForNote(localOwnerUserId, noteLocalKey)
        if (existing != null) {
            // Only fill in a missing note id; never overwrite an existing one.
            if (!existing.noteId.isNullOrBlank() || noteId.isNullOrBlank()) {
                return existing
            }
            val updated = existing.copy(
                noteId = noteId,
                localUpdatedAt = System.currentTimeMillis(),
            )
            dao.upsert(updated)
            return updated
        }

        // A blank noteId is stored as null, matching how the other methods treat blank ids.
        val entity = LocalNoteMediaSyncEntity(
            syncKey = makeSyncKey(localOwnerUserId, noteLocalKey),
            localOwnerUserId = localOwnerUserId,
            noteLocalKey = noteLocalKey,
            noteId = noteId?.ifBlank { null },
            syncState = NoteMediaSyncState.Synced.rawValue,
            localUpdatedAt = System.currentTimeMillis(),
        )
        dao.upsert(entity)
        return entity
    }

    suspend fun markPending(
        localOwnerUserId: String,
        noteLocalKey: String,
        noteId: String? = null,
    ): LocalNoteMediaSyncEntity {
        val existing = ensureState(localOwnerUserId, noteLocalKey, noteId)
        // A Syncing record stays Syncing, so the snapshot in flight is kept and applyPushSuccess
        // later notices the changed media. A Conflict record stays in conflict until a later write
        // such as applyAuthoritativeRemote clears it.
        val nextState = when (existing.syncState) {
            NoteMediaSyncState.Syncing -> NoteMediaSyncState.Syncing
            NoteMediaSyncState.Conflict -> NoteMediaSyncState.Conflict
            else -> NoteMediaSyncState.Pending
        }
        // A blank or null noteId keeps the stored one. Any earlier error is cleared.
        val updated = existing.copy(
            noteId = noteId?.ifBlank { null } ?: existing.noteId,
            syncState = nextState.rawValue,
            lastError = null,
            localUpdatedAt = System.currentTimeMillis(),
        )
        dao.upsert(updated)
        return updated
    }

    /**
     * Returns null when there is nothing to push (Synced, including a row that ensureState just
     * created) or a conflict blocks pushing. Otherwise it moves the record to Syncing and returns
     * the state together with the snapshot to send.
     */
    suspend fun preparePendingSnapshot(
        localOwnerUserId: String,
        noteLocalKey: String,
        noteId: String,
        currentMedia: List<PersistedNoteMediaItem>,
    ): PreparedNoteMediaPush? {
        requireOwnerUserId(localOwnerUserId)
        requireNoteLocalKey(noteLocalKey)
        require(noteId.isNotBlank()) { "NOTE_ID_REQUIRED" }

        val record = ensureState(localOwnerUserId, noteLocalKey, noteId)
        if (record.syncState == NoteMediaSyncState.Synced || record.syncState == NoteMediaSyncState.Conflict) {
            return null
        }

        // Reuse an already persisted snapshot so a retried push keeps its request id.
        val snapshot = decodePendingSnapshot(record.pendingSnapshotJson)
        if (snapshot == null) {
            // baseVersion is the last known remote version, which is null if the note has never
            // synced. Example of normalizing: items with orders 5, 2, 9 are sorted to 2, 5, 9 and
            // stored as 0, 1, 2.
            val nextSnapshot = PersistedNoteMediaSyncSnapshot(
                requestId = UUID.randomUUID().toString(),
                noteId = noteId,
                baseVersion = record.remoteVersion,
                media = normalizeMedia(currentMedia),
            )
            // Unlike markPending, this step leaves localUpdatedAt as it was.
            val updated = record.copy(
                noteId = noteId,
                syncState = NoteMediaSyncState.Syncing.rawValue,
                pendingSnapshotJson = json.encodeToString(
                    PersistedNoteMediaSyncSnapshot.serializer(),
                    nextSnapshot,
                ),
                lastError = null,
            )
            dao.upsert(updated)
            return PreparedNoteMediaPush(
                state = updated,
                snapshot = nextSnapshot,
            )
        }

        // The stored snapshot is reused unchanged even when currentMedia has changed since. The
        // newer media is picked up afterwards by the comparison in applyPushSuccess.
        val updated = record.copy(
            noteId = noteId,
            syncState = NoteMediaSyncState.Syncing.rawValue,
            lastError = null,
        )
        dao.upsert(updated)
        return PreparedNoteMediaPush(
            state = updated,
            snapshot = snapshot,
        )
    }

    /**
     * Returns silently if the row is gone, or if its pending snapshot is missing or carries a
     * different request id.
     */
    suspend fun applyPushSuccess(
        localOwnerUserId: String,
        noteLocalKey: String,
        sentSnapshot: PersistedNoteMediaSyncSnapshot,
        remoteVersion: Long,
        remoteUpdatedAt: Long,
        currentMedia: List<PersistedNoteMediaItem>,
    ) {
        val record = dao.findForNote(localOwnerUserId, noteLocalKey) ?: return
        val pendingSnapshot = decodePendingSnapshot(record.pendingSnapshotJson)
        if (pendingSnapshot?.requestId != sentSnapshot.requestId) {
            return
        }

        // Media changed while the push was in flight: stay pending for another round.
        val updated = if (normalizeMedia(currentMedia) == normalizeMedia(sentSnapshot.media)) {
            record.copy(
                remoteVersion = remoteVersion,
                remoteUpdatedAt = remoteUpdatedAt,
                syncState = NoteMediaSyncState.Synced.rawValue,
                pendingSnapshotJson = null,
                conflictSnapshotJson = null,
                lastError = null,
            )
        } else {
            // remoteVersion still advances, so the next snapshot uses the version just accepted as
            // its base.
            record.copy(
                remoteVersion = remoteVersion,
                remoteUpdatedAt = remoteUpdatedAt,
                syncState = NoteMediaSyncState.Pending.rawValue,
                pendingSnapshotJson = null,
                conflictSnapshotJson = null,
                lastError = null,
                localUpdatedAt = System.currentTimeMillis(),
            )
        }
        dao.upsert(updated)
    }

    /**
     * Leaves pendingSnapshotJson in place. The next preparePendingSnapshot from Waiting therefore
     * resends the same snapshot and request id.
     */
    suspend fun applyRetryableFailure(
        localOwnerUserId: String,
        noteLocalKey: String,
        sentSnapshot: PersistedNoteMediaSyncSnapshot,
        message: String?,
    ) {
        val record = dao.findForNote(localOwnerUserId, noteLocalKey) ?: return
        val pendingSnapshot = decodePendingSnapshot(record.pendingSnapshotJson)
        if (pendingSnapshot?.requestId != sentSnapshot.requestId) {
            return
        }
        // normalizeError turns a blank message into null and cuts long ones to 500 characters.
        dao.upsert(
            record.copy(
                syncState = NoteMediaSyncState.Waiting.rawValue,
                lastError = message.normalizeError(),
            ),
        )
    }

    /**
     * There is no request-id check here, and the pending snapshot is kept. remoteUpdatedAt keeps
     * the later of the stored and remote times, with a null stored value counted as 0. Example:
     * stored 100 and remote 80 keep 100.
     */
    suspend fun markConflict(
        localOwnerUserId: String,
        noteLocalKey: String,
        remote: PersistedNoteMediaConflictSnapshot,
        message: String?,
    ) {
        val record = dao.findForNote(localOwnerUserId, noteLocalKey) ?: return
        dao.upsert(
            record.copy(
                remoteUpdatedAt = maxOf(record.remoteUpdatedAt ?: 0L, remote.updatedAt),
                syncState = NoteMediaSyncState.Conflict.rawValue,
                conflictSnapshotJson = json.encodeToString(
                    PersistedNoteMediaConflictSnapshot.serializer(),
                    remote,
                ),
                lastError = message.normalizeError(),
            ),
        )
    }

    /**
     * Also clears any conflict snapshot stored by an earlier markConflict.
     */
    suspend fun markConflictWithoutSnapshot(
        localOwnerUserId: String,
        noteLocalKey: String,
        message: String?,
    ) {
        val record = dao.findForNote(localOwnerUserId, noteLocalKey) ?: return
        dao.upsert(
            record.copy(
                syncState = NoteMediaSyncState.Conflict.rawValue,
                conflictSnapshotJson = null,
                lastError = message.normalizeError(),
            ),
        )
    }

    /**
     * The server state wins. The row is created if needed, both snapshots and the error are
     * cleared, and the record becomes Synced. localUpdatedAt is deliberately carried over
     * unchanged.
     */
    suspend fun applyAuthoritativeRemote(
        localOwnerUserId: String,
        noteLocalKey: String,
        noteId: String,
        remoteVersion: Long,
        remoteUpdatedAt: Long,
    ) {
        requireOwnerUserId(localOwnerUserId)
        requireNoteLocalKey(noteLocalKey)
        require(noteId.isNotBlank()) { "NOTE_ID_REQUIRED" }
        val record = ensureState(localOwnerUserId, noteLocalKey, noteId)
        dao.upsert(
            record.copy(
                noteId = noteId,
                remoteVersion = remoteVersion,
                remoteUpdatedAt = remoteUpdatedAt,
                syncState = NoteMediaSyncState.Synced.rawValue,
                pendingSnapshotJson = null,
                conflictSnapshotJson = null,
                lastError = null,
                localUpdatedAt = record.localUpdatedAt,
            ),
        )
    }

    /**
     * Does nothing unless the row exists, is Pending and has never had a remote version. In that
     * case it records the remote baseline so a later snapshot gets a base version, while the local
     * changes stay pending.
     */
    suspend fun adoptRemoteBaselinePreservingLocal(
        localOwnerUserId: String,
        noteLocalKey: String,
        noteId: String,
        remoteVersion: Long,
        remoteUpdatedAt: Long,
    ) {
        requireOwnerUserId(localOwnerUserId)
        requireNoteLocalKey(noteLocalKey)
        require(noteId.isNotBlank()) { "NOTE_ID_REQUIRED" }
        val record = findForNote(localOwnerUserId, noteLocalKey) ?: return
        if (record.syncState != NoteMediaSyncState.Pending) {
            return
        }
        if (record.remoteVersion != null) {
            return
        }
        dao.upsert(
            record.copy(
                noteId = noteId,
                remoteVersion = remoteVersion,
                remoteUpdatedAt = remoteUpdatedAt,
                syncState = NoteMediaSyncState.Pending.rawValue,
                lastError = null,
            ),
        )
    }

    /**
     * When both keys are equal, the only change is filling in a missing noteId. Otherwise the DAO
     * moves the row to the new local key with a recomputed syncKey, and a blank noteId falls back
     * to the stored one. No row at the old key means nothing happens.
     */
    suspend fun rebindNote(
        localOwnerUserId: String,
        oldNoteLocalKey: String,
        newNoteLocalKey: String,
        noteId: String?,
    ) {
        requireOwnerUserId(localOwnerUserId)
        requireNoteLocalKey(oldNoteLocalKey)
        requireNoteLocalKey(newNoteLocalKey)
        if (oldNoteLocalKey == newNoteLocalKey) {
            val current = dao.findForNote(localOwnerUserId, newNoteLocalKey) ?: return
            if (current.noteId.isNullOrBlank() && !noteId.isNullOrBlank()) {
                dao.upsert(
                    current.copy(
                        noteId = noteId,
                        localUpdatedAt = System.currentTimeMillis(),
                    ),
                )
            }
            return
        }

        val current = dao.findForNote(localOwnerUserId, oldNoteLocalKey) ?: return
        dao.rebindNote(
            localOwnerUserId = localOwnerUserId,
            oldNoteLocalKey = oldNoteLocalKey,
            newNoteLocalKey = newNoteLocalKey,
            newSyncKey = makeSyncKey(localOwnerUserId, newNoteLocalKey),
            noteId = noteId?.ifBlank { null } ?: current.noteId,
            localUpdatedAt = System.currentTimeMillis(),
        )
    }

    suspend fun resetInterruptedSync(localOwnerUserId: String) {
        requireOwnerUserId(localOwnerUserId)
        // Which interrupted states are reset, and to what, is decided by the DAO query. It
        // receives the current time as the update stamp.
        dao.resetInterruptedSync(localOwnerUserId, System.currentTimeMillis())
    }

    suspend fun deleteForNote(
        localOwnerUserId: String,
        noteLocalKey: String,
    ) {
        // Removes the row for this owner and local key through the DAO.
        dao.deleteForNote(localOwnerUserId, noteLocalKey)
    }

    /**
     * Public, so callers can read a record's pending snapshot the same way the outcome handlers
     * do. Null or blank input gives null. JSON that does not match the snapshot class makes
     * decodeFromString throw.
     */
    fun decodePendingSnapshot(value: String?): PersistedNoteMediaSyncSnapshot? {
        if (value.isNullOrBlank()) {
            return null
        }
        return json.decodeFromString(PersistedNoteMediaSyncSnapshot.serializer(), value)
    }

    // Sorts by order and renumbers the items so their order values are contiguous from zero.
    private fun normalizeMedia(media: List<PersistedNoteMediaItem>): List<PersistedNoteMediaItem> {
        // sortedBy is stable, so items with equal order values keep their list order before
        // renumbering.
        return media.sortedBy { it.order }.mapIndexed { index, item ->
            item.copy(order = index)
        }
    }

    private fun makeSyncKey(localOwnerUserId: String, noteLocalKey: String): String {
        // The owner id and local key are embedded as they are. rebindNote recomputes this key
        // whenever the local key changes.
        return "user:$localOwnerUserId:note-media:$noteLocalKey"
    }

    private fun requireOwnerUserId(localOwnerUserId: String) {
        require(localOwnerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
    }

    private fun requireNoteLocalKey(noteLocalKey: String) {
        require(noteLocalKey.isNotBlank()) { "NOTE_LOCAL_KEY_REQUIRED" }
    }

    private fun String?.normalizeError(): String? {
        // take(500) caps the stored message at 500 characters.
        return this?.takeIf { it.isNotBlank() }?.take(500)
    }
}
