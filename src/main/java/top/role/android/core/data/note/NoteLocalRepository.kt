/*
 * Keeps a per-owner store of notes in step with a remote service. UI edit methods copy a row,
 * change its working fields (title, text, pinned, placement, pending lifecycle status), mark it
 * Pending and write it back. Sync code takes owner ids from syncRequests, freezes a push with
 * preparePendingSnapshot, and reports results through the applyPush*, applyPinned* and
 * applyLifecycle* handlers. Each row holds working fields, synced* copies of the last accepted
 * remote values, an in-flight pendingSnapshotJson and a conflictSnapshotJson. Every handler
 * re-reads the row by localKey and returns early on a stale reply, so a late reply cannot
 * overwrite newer local edits.
 */
package top.role.android.core.data.note

import java.util.UUID
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import top.role.android.core.database.note.LocalNoteDao
import top.role.android.core.database.note.LocalNoteEntity
import top.role.android.core.database.note.hasPendingSnapshot
import top.role.android.core.database.note.hasUnsyncedChanges
import top.role.android.core.database.note.hasUnsyncedContentChanges
import top.role.android.core.model.note.DayKey
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncFailure
import top.role.android.core.model.note.NoteSyncState
import top.role.android.core.model.note.PersistedNoteConflictSnapshot
import top.role.android.core.model.note.PersistedNoteSyncSnapshot
import top.role.android.core.model.note.RemoteNoteSnapshot
import top.role.android.core.model.note.content.NoteContentCodec

class NoteLocalRepository(private val dao: LocalNoteDao) {
    /**
     * Ignoring unknown keys lets stored snapshot JSON that carries keys the serializers do not
     * declare still decode instead of throwing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // Owner ids whose notes need syncing; the oldest requests are dropped when the buffer is full
    private val _syncRequests = MutableSharedFlow<String>(
        extraBufferCapacity = 32,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Read-only view for consumers. With no replay, an id emitted while nobody is collecting is
     * not kept for later collectors.
     */
    val syncRequests: SharedFlow<String> = _syncRequests.asSharedFlow()

    /**
     * tryEmit never suspends here, and with DROP_OLDEST it always succeeds: a burst of more than
     * 32 unconsumed ids loses the oldest. Repeated ids for the same owner are not merged, and
     * blank ids are ignored.
     */
    fun requestSync(localOwnerUserId: String) {
        if (localOwnerUserId.isNotBlank()) {
            _syncRequests.tryEmit(localOwnerUserId)
        }
    }

    // ── UI observation ──────────────────────────────────────────────────
    fun observeRecentNotes(localOwnerUserId: String): Flow<List<LocalNoteEntity>> =
        dao.observeRecentNotes(localOwnerUserId)

    fun observePinnedNotes(localOwnerUserId: String): Flow<List<LocalNoteEntity>> =
        dao.observePinnedNotes(localOwnerUserId)

    fun observeDiaryNotes(localOwnerUserId: String): Flow<List<LocalNoteEntity>> =
        dao.observeDiaryNotes(localOwnerUserId)

    fun observeArchivedNotes(localOwnerUserId: String): Flow<List<LocalNoteEntity>> =
        dao.observeArchivedNotes(localOwnerUserId)

    /**
     * Day keys are passed to the DAO as given. Unlike the find and create methods, nothing here
     * trims or validates them.
     */
    fun observeMonthNotesForDayHome(
        localOwnerUserId: String,
        startDayKey: String,
        endDayKeyExclusive: String,
    ): Flow<List<LocalNoteEntity>> =
        dao.observeMonthNotesForDayHome(localOwnerUserId, startDayKey, endDayKeyExclusive)

    /**
     * Not normalized: a key with surrounding spaces is sent to the query unchanged.
     */
    fun observeNotesForDay(localOwnerUserId: String, dayKey: String): Flow<List<LocalNoteEntity>> =
        dao.observeNotesForDay(localOwnerUserId, dayKey)

    fun observeDayOnlyNote(localOwnerUserId: String, dayKey: String): Flow<LocalNoteEntity?> =
        dao.observeDayOnlyNote(localOwnerUserId, dayKey)

    fun observeByLocalKey(localOwnerUserId: String, localKey: String): Flow<LocalNoteEntity?> =
        dao.observeByLocalKey(localOwnerUserId, localKey)

    /**
     * Only surrounding whitespace is trimmed. An empty or blank query reaches the DAO as an empty
     * string.
     */
    fun searchNotes(localOwnerUserId: String, query: String): Flow<List<LocalNoteEntity>> =
        dao.searchNotes(localOwnerUserId, query.trim())

    // ── Lookup ──────────────────────────────────────────────────────────
    suspend fun findByLocalKey(localOwnerUserId: String, localKey: String): LocalNoteEntity? =
        dao.findByLocalKey(localOwnerUserId, localKey)

    /**
     * Looks up by remote id, which is set only after a successful push or a conflict resolution
     * adopts one.
     */
    suspend fun findByNoteId(localOwnerUserId: String, noteId: String): LocalNoteEntity? =
        dao.findByNoteId(localOwnerUserId, noteId)

    suspend fun findByClientKey(localOwnerUserId: String, clientKey: String): LocalNoteEntity? =
        dao.findByClientKey(localOwnerUserId, clientKey)

    /**
     * Trims the key and throws IllegalArgumentException for a key DayKey rejects. This keeps
     * lookups consistent with the keys stored by the create methods.
     */
    suspend fun findDayOnlyNote(localOwnerUserId: String, dayKey: String): LocalNoteEntity? {
        val normalizedDayKey = normalizeDayKey(dayKey)
        return dao.findDayOnlyNote(localOwnerUserId, normalizedDayKey)
    }

    suspend fun findRemoteBackedNotes(localOwnerUserId: String): List<LocalNoteEntity> {
        // Only this lookup rejects a blank owner, by throwing IllegalArgumentException. The others
        // pass any owner string through.
        require(localOwnerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
        return dao.findRemoteBackedNotes(localOwnerUserId)
    }

    suspend fun findNotesNeedingSync(localOwnerUserId: String): List<LocalNoteEntity> =
        dao.findNotesNeedingSync(localOwnerUserId)

    // ── Create / upsert ────────────────────────────────────────────────
    suspend fun createNormalNote(localOwnerUserId: String): LocalNoteEntity =
        insertNewNote(
            localOwnerUserId = localOwnerUserId,
            dayKey = null,
            onlyDay = false,
        )

    /**
     * The day key is normalized before insert, so an invalid key throws and no row is written.
     */
    suspend fun createDatedNote(localOwnerUserId: String, dayKey: String): LocalNoteEntity =
        insertNewNote(
            localOwnerUserId = localOwnerUserId,
            dayKey = normalizeDayKey(dayKey),
            onlyDay = false,
        )

    /**
     * Returns the existing day-only note when there is one. A new row is created only when the
     * lookup comes back empty, and it gets a day-specific local key rather than a generic new one.
     */
    suspend fun getOrCreateDayOnlyNote(localOwnerUserId: String, dayKey: String): LocalNoteEntity {
        val normalizedDayKey = normalizeDayKey(dayKey)
        dao.findDayOnlyNote(localOwnerUserId, normalizedDayKey)?.let { return it }
        return insertNewNote(
            localOwnerUserId = localOwnerUserId,
            dayKey = normalizedDayKey,
            onlyDay = true,
            localKey = LocalNoteKeys.day(localOwnerUserId, normalizedDayKey),
        )
    }

    private suspend fun insertNewNote(
        localOwnerUserId: String,
        dayKey: String?,
        onlyDay: Boolean,
        localKey: String = LocalNoteKeys.new(localOwnerUserId),
    ): LocalNoteEntity {
        // Creating a note does not call requestSync. The empty note stays Pending until a later
        // edit or another caller asks for a sync.
        val entity = makeNewLocalNote(localOwnerUserId, dayKey, onlyDay, localKey)
        val rowId = dao.insert(entity)
        // The built entity has no row id until insert. Returning a copy with the generated rowId
        // lets later update and delete calls target the stored row.
        return entity.copy(rowId = rowId)
    }

    suspend fun upsertLocal(note: LocalNoteEntity) {
        // Writes the row as given, with no change to sync state and no sync request.
        dao.upsert(note)
    }

    suspend fun updateContent(
        note: LocalNoteEntity,
        title: String,
        text: String,
    ): LocalNoteEntity {
        // When nothing changed, the same instance is returned and nothing is written.
        return if (note.title == title && note.text == text) {
            note
        } else {
            // A title-only edit keeps the rich contentJson. Any text change rebuilds contentJson
            // from plain text, dropping formatting held there.
            val nextContentJson = if (note.text == text) {
                note.contentJson
            } else {
                NoteContentCodec.stringify(NoteContentCodec.fromPlainText(text))
            }
            // Clearing lastSyncError treats the edit as a fresh attempt. Unlike setPinned, this
            // method does not call requestSync itself.
            note.copy(
                title = title,
                text = text,
                contentJson = nextContentJson,
                updatedAt = System.currentTimeMillis(),
                syncState = nextPendingState(note),
                lastSyncError = null,
            ).also {
                dao.update(it)
            }
        }
    }

    suspend fun updateRichContent(
        note: LocalNoteEntity,
        title: String,
        text: String,
        contentJson: String,
    ): LocalNoteEntity {
        // Unparsable content throws IllegalArgumentException before any comparison or write.
        val content = NoteContentCodec.parse(contentJson) ?: throw IllegalArgumentException("NOTE_CONTENT_REQUIRED")
        val extractedText = NoteContentCodec.extractText(content)
        // Both branches yield extractedText, so stored text always matches the text inside the
        // rich content, whatever the caller passed.
        val nextText = if (text != extractedText) extractedText else text
        val nextContentJson = NoteContentCodec.stringify(content)
        // sameContent is used instead of string equality, so an equivalent document serialized
        // differently does not count as an edit.
        return if (note.title == title && note.text == nextText && NoteContentCodec.sameContent(note.contentJson, nextContentJson)) {
            note
        } else {
            note.copy(
                title = title,
                text = nextText,
                contentJson = nextContentJson,
                updatedAt = System.currentTimeMillis(),
                syncState = nextPendingState(note),
                lastSyncError = null,
            ).also {
                dao.update(it)
            }
        }
    }

    /**
     * A repeated value is a no-op. A real change is written and a sync is requested at once.
     */
    suspend fun setPinned(note: LocalNoteEntity, pinned: Boolean): LocalNoteEntity {
        return if (note.pinned == pinned) {
            note
        } else {
            note.copy(
                pinned = pinned,
                updatedAt = System.currentTimeMillis(),
                syncState = nextPendingState(note),
                lastSyncError = null,
            ).also {
                dao.update(it)
                requestSync(it.localOwnerUserId)
            }
        }
    }

    suspend fun setPlacement(
        note: LocalNoteEntity,
        dayKey: String?,
        onlyDay: Boolean,
    ): LocalNoteEntity {
        // A null, empty or blank dayKey becomes null, meaning no placement. Any other key is
        // trimmed and validated, so an invalid key throws.
        val normalizedDayKey = dayKey?.trim()?.takeIf { it.isNotEmpty() }?.let(::normalizeDayKey)
        // A day-only note without a day throws here.
        require(!onlyDay || normalizedDayKey != null) { "dayKey is required for day-only note" }
        // At most one day-only note per owner and day is allowed. A match with the same rowId is
        // the note itself, so re-saving its own placement passes.
        if (onlyDay && normalizedDayKey != null) {
            val ownerId = requireNotNull(note.localOwnerUserId) { "ownerUserId is required" }
            val occupied = dao.findDayOnlyNote(ownerId, normalizedDayKey)
            require(occupied == null || occupied.rowId == note.rowId) {
                "A day-only note already exists for $normalizedDayKey"
            }
        }
        // The unchanged check comes after validation, so invalid input throws even when it would
        // change nothing.
        if (note.dayKey == normalizedDayKey && note.onlyDay == onlyDay) return note
        return note.copy(
            dayKey = normalizedDayKey,
            onlyDay = onlyDay,
            updatedAt = System.currentTimeMillis(),
            syncState = nextPendingState(note),
            lastSyncError = null,
        ).also {
            dao.update(it)
            requestSync(it.localOwnerUserId)
        }
    }

    suspend fun applyPinnedSuccess(
        localOwnerUserId: String,
        localKey: String,
        noteId: String,
        sentPinned: Boolean,
    ) {
        // The row may have been deleted or re-keyed since the request was sent; then the reply is
        // dropped.
        val current = findByLocalKey(localOwnerUserId, localKey) ?: return
        // A different noteId means the reply belongs to another identity. A Conflict row must be
        // settled by a resolve method first.
        if (current.noteId != noteId || current.syncState == NoteSyncState.Conflict) return
        // Example: true was sent, but the user has since set pinned to false. Then current.pinned
        // != sentPinned and the row stays Pending and is queued again. syncedPinned records what
        // the server accepted, not the current value.
        val stillNeedsPush = current.pinned != sentPinned ||
            current.hasPendingContentWork ||
            current.pendingRemoteStatus != null
        dao.update(
            current.copy(
                syncedPinned = sentPinned,
                updatedAt = current.updatedAt,
                syncState = if (stillNeedsPush) NoteSyncState.Pending else NoteSyncState.Synced,
                lastSyncError = null,
            ),
        )
        if (stillNeedsPush) requestSync(localOwnerUserId)
    }

    suspend fun applyPinnedFailure(
        localOwnerUserId: String,
        localKey: String,
        noteId: String,
        sentPinned: Boolean,
        failure: NoteSyncFailure,
    ) {
        val current = findByLocalKey(localOwnerUserId, localKey) ?: return
        // If pinned changed after sending, the failure is ignored: the newer value is still
        // pending, and marking the row failed would hide it.
        if (current.noteId != noteId || current.pinned != sentPinned || current.syncState == NoteSyncState.Conflict) return
        dao.update(current.applyFailure(failure))
    }

    suspend fun markForArchive(note: LocalNoteEntity): LocalNoteEntity {
        return markForLifecycle(note, NoteRemoteStatus.Archived)
    }

    suspend fun markForRestore(note: LocalNoteEntity): LocalNoteEntity {
        return markForLifecycle(note, NoteRemoteStatus.Active)
    }

    /**
     * Returns null when the row is removed at once, and otherwise the row queued for remote
     * deletion.
     */
    suspend fun markForDelete(note: LocalNoteEntity): LocalNoteEntity? {
        // A note that never reached the server and has no push in flight has nothing remote to
        // delete, so the row is removed at once.
        if (note.noteId == null && note.remoteVersion == null && !note.hasPendingSnapshot) {
            dao.delete(note)
            return null
        }
        // The server already shows it deleted, so only the local row needs removing.
        if (note.remoteStatus == NoteRemoteStatus.Deleted) {
            dao.delete(note)
            return null
        }
        // For a note with a remote id, dropping pendingSnapshotJson abandons any frozen content
        // push. A first push still in flight keeps its snapshot, so its reply can record the remote
        // id before the delete is sent. preparePendingSnapshot refuses notes with a pending Deleted
        // status, so only the delete is sent.
        return note.copy(
            pendingRemoteStatus = NoteRemoteStatus.Deleted,
            pendingSnapshotJson = if (note.noteId == null) note.pendingSnapshotJson else null,
            updatedAt = System.currentTimeMillis(),
            syncState = NoteSyncState.Pending,
            lastSyncError = null,
        ).also {
            dao.update(it)
            requestSync(it.localOwnerUserId)
        }
    }

    private suspend fun markForLifecycle(
        note: LocalNoteEntity,
        targetStatus: NoteRemoteStatus,
    ): LocalNoteEntity {
        // Only Active and Archived are valid here. Deletion goes through markForDelete.
        require(targetStatus == NoteRemoteStatus.Active || targetStatus == NoteRemoteStatus.Archived) {
            "Unsupported lifecycle target: $targetStatus"
        }
        // A note deleted remotely, or with a delete queued, cannot be archived or restored. Both
        // cases throw IllegalArgumentException.
        require(note.remoteStatus != NoteRemoteStatus.Deleted && note.pendingRemoteStatus != NoteRemoteStatus.Deleted) {
            "Deleted Note cannot change lifecycle state"
        }
        // The remote state differs from the target, so a lifecycle request is queued, unless the
        // same one is already pending.
        if (note.remoteStatus != targetStatus) {
            if (note.pendingRemoteStatus == targetStatus) return note
            return note.copy(
                pendingRemoteStatus = targetStatus,
                updatedAt = System.currentTimeMillis(),
                syncState = NoteSyncState.Pending,
                lastSyncError = null,
            ).also {
                dao.update(it)
                requestSync(it.localOwnerUserId)
            }
        }
        // The remote already matches the target and nothing is queued, so there is nothing to do.
        if (note.pendingRemoteStatus == null) return note
        // 云端状态已经是目标态时，取消 pending lifecycle，并保留仍需同步的内容改动。
        if (targetStatus != NoteRemoteStatus.Active || note.noteId == null) {
            // Example: remote Archived with Active pending, and the user archives again. The
            // target equals the remote state, so the queued restore is cancelled.
            return cancelPendingLifecycle(note)
        }
        // 已有 noteId 的记录恢复时，仍提交一次 Active 生命周期请求。
        return note.copy(
            pendingRemoteStatus = NoteRemoteStatus.Active,
            updatedAt = System.currentTimeMillis(),
            syncState = NoteSyncState.Pending,
            lastSyncError = null,
        ).also {
            dao.update(it)
            // Sync is requested only when the row has an owner id. Elsewhere the owner is passed
            // to requestSync directly.
            it.localOwnerUserId?.let { ownerId -> requestSync(ownerId) }
        }
    }

    /**
     * Returns the note unchanged when no lifecycle change is pending.
     */
    suspend fun cancelPendingLifecycle(note: LocalNoteEntity): LocalNoteEntity {
        if (note.pendingRemoteStatus == null) return note
        // Conflict survives cancellation. Synced is chosen only when the note has a remote id and
        // has no in-flight snapshot and no unsynced changes; every other case stays Pending.
        val nextState = when {
            note.syncState == NoteSyncState.Conflict -> NoteSyncState.Conflict
            note.noteId != null && !note.hasPendingSnapshot && !note.hasUnsyncedChanges -> NoteSyncState.Synced
            else -> NoteSyncState.Pending
        }
        // updatedAt is kept because cancelling does not edit content. The error text survives only
        // while the row is in Conflict.
        return note.copy(
            pendingRemoteStatus = null,
            updatedAt = note.updatedAt,
            syncState = nextState,
            lastSyncError = if (note.syncState == NoteSyncState.Conflict) note.lastSyncError else null,
        ).also {
            dao.update(it)
            // Sync is requested even when the new state is Synced.
            requestSync(it.localOwnerUserId)
        }
    }

    // ── Internal sync lifecycle ──────────────────────────────────────────
    suspend fun preparePendingSnapshot(
        localOwnerUserId: String,
        localKey: String,
    ): PreparedNotePush? {
        // Returns null when the row is gone. The caller then has nothing to push.
        val note = findByLocalKey(localOwnerUserId, localKey) ?: return null
        // Pending Deleted and pending Active are handled by the lifecycle path. A content push
        // waits until that status is cleared. A pending Archived status does not block it.
        if (note.pendingRemoteStatus == NoteRemoteStatus.Deleted || note.pendingRemoteStatus == NoteRemoteStatus.Active) return null
        // Reusing an existing snapshot keeps its requestId and frozen content across retries.
        // Edits made after the freeze are not in it, and applyPushSuccess detects them later.
        val existing = decodePendingSnapshot(note.pendingSnapshotJson)
        val snapshot = if (existing != null) {
            // Older snapshots without rich content get content built from their plain text.
            existing.copy(content = existing.content ?: NoteContentCodec.fromPlainText(existing.text))
        } else {
            // A fresh requestId identifies this push. Result handlers compare it with the stored
            // snapshot to drop stale replies. baseVersion is the last remote version this device
            // accepted.
            PersistedNoteSyncSnapshot(
                requestId = UUID.randomUUID().toString(),
                noteId = note.noteId,
                clientKey = note.clientKey,
                baseVersion = note.remoteVersion,
                dayKey = note.dayKey,
                onlyDay = note.onlyDay,
                title = note.title,
                text = note.text,
                pinned = note.pinned,
                content = NoteContentCodec.parse(note.contentJson) ?: NoteContentCodec.fromPlainText(note.text),
            )
        }
        // The row is marked Syncing. While it stays Syncing, nextPendingState keeps it Syncing for
        // edits made during the push.
        val updated = note.copy(
            pendingSnapshotJson = json.encodeToString(PersistedNoteSyncSnapshot.serializer(), snapshot),
            syncState = NoteSyncState.Syncing,
            lastSyncError = null,
        )
        // Data-class equality skips the write when a retry produces an identical row.
        if (updated != note) {
            dao.update(updated)
        }
        // Returns the updated row together with the snapshot it now stores.
        return PreparedNotePush(note = updated, snapshot = snapshot)
    }

    suspend fun applyPushSuccess(
        localOwnerUserId: String,
        localKey: String,
        sentSnapshot: PersistedNoteSyncSnapshot,
        outcome: String,
        remote: RemoteNoteSnapshot,
    ) {
        val current = findByLocalKey(localOwnerUserId, localKey) ?: return
        val pending = decodePendingSnapshot(current.pendingSnapshotJson)
        // A missing or different pending snapshot means this reply is stale or already handled, so
        // nothing changes.
        if (pending?.requestId != sentSnapshot.requestId) return

        // The outcome is matched as a literal string. Any other value takes the ordinary path
        // below.
        val isIdentityResolved = outcome == "identity_resolved"
        // True when title, text, placement or rich content were edited after the snapshot was
        // frozen.
        val localContentDiffersFromSnapshot = !contentMatchesSnapshot(current, sentSnapshot)
        val sentContent = sentSnapshot.content ?: NoteContentCodec.fromPlainText(sentSnapshot.text)
        val sentContentJson = NoteContentCodec.stringify(sentContent)
        val sentPlainText = NoteContentCodec.extractText(sentContent)
        val remoteContentJson = remoteContentJson(remote)
        val remotePlainText = remotePlainText(remote)
        // Remote rich content wins when the server returned it. Otherwise the content that was
        // sent is taken as accepted.
        val acceptedContentJson = remoteContentJson ?: sentContentJson
        val acceptedPlainText = if (remote.content != null) remotePlainText else sentPlainText
        // After the first successful push the row is keyed by owner and remote id. Callers holding
        // the old localKey will no longer find it.
        val nextLocalKey = remoteLocalKey(localOwnerUserId, remote.noteId)
        // A blank or missing remote clientKey keeps the local one.
        val nextClientKey = remote.clientKey?.takeIf { it.isNotBlank() } ?: current.clientKey

        // The working fields are left as they are and only the synced* copies move to the server's
        // version. The row stays Pending, so local edits are pushed again on top of the new
        // remoteVersion.
        if (isIdentityResolved || localContentDiffersFromSnapshot) {
            // On identity resolution the server copy is the baseline, even when it has no rich
            // content and remoteContentJson is null.
            val preservedLocalText = if (isIdentityResolved) remotePlainText else acceptedPlainText
            val preservedLocalContentJson = if (isIdentityResolved) remoteContentJson else acceptedContentJson
            dao.update(
                current.copy(
                    localKey = nextLocalKey,
                    noteId = remote.noteId,
                    clientKey = nextClientKey,
                    remoteStatus = remote.remoteStatus,
                    syncedDayKey = remote.dayKey,
                    syncedOnlyDay = remote.onlyDay,
                    syncedTitle = remote.title,
                    syncedText = preservedLocalText,
                    syncedContentJson = preservedLocalContentJson,
                    remoteVersion = remote.version.toLong(),
                    remoteUpdatedAt = remote.updatedAt.toLong(),
                    pendingSnapshotJson = null,
                    updatedAt = current.updatedAt,
                    syncState = NoteSyncState.Pending,
                    lastSyncError = null,
                ),
            )
            requestSync(localOwnerUserId)
            return
        }

        // Content is settled here, but a queued lifecycle change or a pin toggle not yet
        // acknowledged keeps the row Pending.
        val stillNeedsSync = current.pendingRemoteStatus != null || current.pinned != current.syncedPinned
        // The working fields and the synced* copies both take the accepted values. syncedPinned is
        // not touched; only the pin handlers set it.
        dao.update(
            current.copy(
                localKey = nextLocalKey,
                noteId = remote.noteId,
                clientKey = nextClientKey,
                dayKey = remote.dayKey,
                onlyDay = remote.onlyDay,
                title = remote.title,
                text = acceptedPlainText,
                contentJson = acceptedContentJson,
                remoteStatus = remote.remoteStatus,
                syncedDayKey = remote.dayKey,
                syncedOnlyDay = remote.onlyDay,
                syncedTitle = remote.title,
                syncedText = acceptedPlainText,
                syncedContentJson = acceptedContentJson,
                remoteVersion = remote.version.toLong(),
                remoteUpdatedAt = remote.updatedAt.toLong(),
                pendingSnapshotJson = null,
                updatedAt = current.updatedAt,
                syncState = if (stillNeedsSync) NoteSyncState.Pending else NoteSyncState.Synced,
                lastSyncError = null,
            ),
        )
        if (stillNeedsSync) {
            requestSync(localOwnerUserId)
        }
    }

    suspend fun applyPushFailure(
        localOwnerUserId: String,
        localKey: String,
        sentSnapshot: PersistedNoteSyncSnapshot,
        failure: NoteSyncFailure,
    ) {
        // The pendingSnapshotJson is kept, so a retry resends the same requestId and content.
        val current = findByLocalKey(localOwnerUserId, localKey) ?: return
        val pending = decodePendingSnapshot(current.pendingSnapshotJson)
        // Same stale-reply guard as applyPushSuccess: a failure for an older request is ignored.
        if (pending?.requestId != sentSnapshot.requestId) return
        dao.update(current.applyFailure(failure))
    }

    suspend fun applyLifecycleSuccess(
        localOwnerUserId: String,
        localKey: String,
        expectedStatus: NoteRemoteStatus,
        remote: RemoteNoteSnapshot,
    ) {
        val current = findByLocalKey(localOwnerUserId, localKey) ?: return
        // The reply is ignored unless this exact lifecycle change is still queued. A status
        // changed or cancelled since sending means the reply is out of date.
        if (current.pendingRemoteStatus != expectedStatus) return
        // A server state other than the one requested becomes a conflict. The local row is kept
        // for the user to settle.
        if (remote.remoteStatus != expectedStatus) {
            markConflictFromRemote(
                current,
                remote,
                "生命周期返回状态不符合预期：expected=${expectedStatus.rawValue}, actual=${remote.remoteStatus.rawValue}",
            )
            return
        }
        // A confirmed delete removes the row entirely.
        if (expectedStatus == NoteRemoteStatus.Deleted) {
            dao.delete(current)
            return
        }
        // Pending content covers notes with no remote id, an in-flight snapshot, or unsynced
        // content changes.
        val preservePendingContent = current.hasPendingContentWork
        val preservePendingPinned = current.pinned != current.syncedPinned
        val remoteContentJson = remoteContentJson(remote)
        val remotePlainText = remotePlainText(remote)
        // 远端归档后，若本机仍保留未同步正文，不能用远端归档快照覆盖本地正文。
        if (expectedStatus == NoteRemoteStatus.Archived && preservePendingContent) {
            markConflictFromRemote(current, remote, "记录已在云端归档，但本机仍存在未同步正文")
            return
        }
        // Example: a restore succeeds while the note has unsynced text. Local fields and the
        // pending snapshot are kept, synced* take the server values, and the row is queued again.
        val stillNeedsSync = preservePendingContent || preservePendingPinned
        dao.update(
            current.copy(
                noteId = remote.noteId,
                clientKey = remote.clientKey?.takeIf { it.isNotBlank() } ?: current.clientKey,
                dayKey = if (preservePendingContent) current.dayKey else remote.dayKey,
                onlyDay = if (preservePendingContent) current.onlyDay else remote.onlyDay,
                title = if (preservePendingContent) current.title else remote.title,
                text = if (preservePendingContent) current.text else remotePlainText,
                contentJson = if (preservePendingContent) current.contentJson else remoteContentJson,
                remoteStatus = remote.remoteStatus,
                pendingRemoteStatus = null,
                syncedDayKey = remote.dayKey,
                syncedOnlyDay = remote.onlyDay,
                syncedTitle = remote.title,
                syncedText = remotePlainText,
                syncedContentJson = remoteContentJson,
                remoteVersion = remote.version.toLong(),
                remoteUpdatedAt = remote.updatedAt.toLong(),
                pendingSnapshotJson = if (preservePendingContent) current.pendingSnapshotJson else null,
                conflictSnapshotJson = null,
                updatedAt = current.updatedAt,
                syncState = if (stillNeedsSync) NoteSyncState.Pending else NoteSyncState.Synced,
                lastSyncError = null,
            ),
        )
        if (stillNeedsSync) {
            requestSync(localOwnerUserId)
        }
    }

    suspend fun applyLifecycleFailure(
        localOwnerUserId: String,
        localKey: String,
        expectedStatus: NoteRemoteStatus,
        failure: NoteSyncFailure,
    ) {
        // Failures are dropped unless the same lifecycle change is still queued.
        val current = findByLocalKey(localOwnerUserId, localKey) ?: return
        if (current.pendingRemoteStatus != expectedStatus) return
        // A delete that fails because the note is already deleted remotely has the intended
        // result, so the row is removed.
        if (failure is NoteSyncFailure.RemoteDeleted && expectedStatus == NoteRemoteStatus.Deleted) {
            dao.delete(current)
            return
        }
        dao.update(current.applyFailure(failure))
    }

    // ── Conflict resolution ──────────────────────────────────────────────
    /** Apply the remote version: discard local edits and take remote snapshot. */
    suspend fun resolveConflictUsingRemote(note: LocalNoteEntity): LocalNoteEntity? {
        // Without a stored conflict snapshot there is nothing to apply. The note is returned
        // unchanged and not written.
        val snapshot = decodeConflictSnapshot(note.conflictSnapshotJson) ?: return note
        // The remote side deleted the note, so taking the remote version means removing the local
        // row.
        if (snapshot.parsedRemoteStatus == NoteRemoteStatus.Deleted) {
            dao.delete(note)
            return null
        }
        val resolvedContentJson = conflictContentJson(note, snapshot)
        val resolvedText = conflictPlainText(note, snapshot)
        // Working fields and synced* copies both take the snapshot values, and the row is marked
        // Synced with no sync request. Local edits and any queued push or lifecycle change are
        // discarded.
        return note.copy(
            noteId = snapshot.noteId,
            clientKey = snapshot.clientKey?.takeIf { it.isNotBlank() } ?: note.clientKey,
            dayKey = snapshot.dayKey,
            onlyDay = snapshot.onlyDay,
            title = snapshot.title,
            text = resolvedText,
            contentJson = resolvedContentJson,
            pinned = snapshot.pinned,
            remoteStatus = snapshot.parsedRemoteStatus,
            pendingRemoteStatus = null,
            syncedDayKey = snapshot.dayKey,
            syncedOnlyDay = snapshot.onlyDay,
            syncedTitle = snapshot.title,
            syncedText = resolvedText,
            syncedContentJson = resolvedContentJson,
            syncedPinned = snapshot.pinned,
            remoteVersion = snapshot.version,
            remoteUpdatedAt = snapshot.updatedAt,
            pendingSnapshotJson = null,
            conflictSnapshotJson = null,
            updatedAt = System.currentTimeMillis(),
            syncState = NoteSyncState.Synced,
            lastSyncError = null,
        ).also { dao.update(it) }
    }

    /** Apply local edits on top of remote version and re-push. */
    suspend fun resolveConflictKeepingLocal(note: LocalNoteEntity): LocalNoteEntity {
        // Without a conflict snapshot the note is returned unchanged.
        val snapshot = decodeConflictSnapshot(note.conflictSnapshotJson) ?: return note
        // The when covers all three statuses, so a new NoteRemoteStatus value will not compile
        // here until handled.
        return when (snapshot.parsedRemoteStatus) {
            NoteRemoteStatus.Active -> resolveKeepLocalAgainstActiveRemote(note, snapshot)
            NoteRemoteStatus.Archived -> resolveKeepLocalAgainstArchivedRemote(note, snapshot)
            NoteRemoteStatus.Deleted -> resolveKeepLocalAgainstDeletedRemote(note)
        }
    }

    private suspend fun resolveKeepLocalAgainstActiveRemote(
        note: LocalNoteEntity,
        conflict: PersistedNoteConflictSnapshot,
    ): LocalNoteEntity {
        // Working fields keep the local edits. The synced* copies and remoteVersion move to the
        // conflicting remote version, so the next push is based on it.
        return note.copy(
            noteId = conflict.noteId,
            clientKey = conflict.clientKey?.takeIf { it.isNotBlank() } ?: note.clientKey,
            remoteStatus = NoteRemoteStatus.Active,
            pendingRemoteStatus = null,
            syncedDayKey = conflict.dayKey,
            syncedOnlyDay = conflict.onlyDay,
            syncedTitle = conflict.title,
            syncedText = conflictPlainText(note, conflict),
            syncedContentJson = conflictContentJson(note, conflict),
            syncedPinned = conflict.pinned,
            remoteVersion = conflict.version,
            remoteUpdatedAt = conflict.updatedAt,
            pendingSnapshotJson = null,
            conflictSnapshotJson = null,
            updatedAt = System.currentTimeMillis(),
            syncState = NoteSyncState.Pending,
            lastSyncError = null,
        ).also {
            dao.update(it)
            requestSync(it.localOwnerUserId)
        }
    }

    private suspend fun resolveKeepLocalAgainstArchivedRemote(
        note: LocalNoteEntity,
        conflict: PersistedNoteConflictSnapshot,
    ): LocalNoteEntity {
        // A restore is queued along with the local edits. preparePendingSnapshot skips notes with
        // a pending Active status, so the restore is sent first. The content push follows after
        // applyLifecycleSuccess clears the status, and that handler keeps the local content.
        return note.copy(
            noteId = conflict.noteId,
            clientKey = conflict.clientKey?.takeIf { it.isNotBlank() } ?: note.clientKey,
            remoteStatus = NoteRemoteStatus.Archived,
            pendingRemoteStatus = NoteRemoteStatus.Active,
            syncedDayKey = conflict.dayKey,
            syncedOnlyDay = conflict.onlyDay,
            syncedTitle = conflict.title,
            syncedText = conflictPlainText(note, conflict),
            syncedContentJson = conflictContentJson(note, conflict),
            syncedPinned = conflict.pinned,
            remoteVersion = conflict.version,
            remoteUpdatedAt = conflict.updatedAt,
            pendingSnapshotJson = null,
            conflictSnapshotJson = null,
            updatedAt = System.currentTimeMillis(),
            syncState = NoteSyncState.Pending,
            lastSyncError = null,
        ).also {
            dao.update(it)
            requestSync(it.localOwnerUserId)
        }
    }

    private suspend fun resolveKeepLocalAgainstDeletedRemote(note: LocalNoteEntity): LocalNoteEntity {
        // A row with no owner throws IllegalArgumentException here, before anything is written.
        val ownerId = requireNotNull(note.localOwnerUserId) { "ownerUserId is required" }
        // The note is cut loose from the deleted remote note: new local key, no noteId, a fresh
        // clientKey, and synced fields reset as in makeNewLocalNote. Only the local content and
        // placement carry over into the next push.
        return note.copy(
            localKey = LocalNoteKeys.new(ownerId),
            noteId = null,
            clientKey = UUID.randomUUID().toString(),
            remoteStatus = NoteRemoteStatus.Active,
            pendingRemoteStatus = null,
            syncedDayKey = null,
            syncedOnlyDay = false,
            syncedTitle = "",
            syncedText = "",
            syncedContentJson = null,
            syncedPinned = false,
            remoteVersion = null,
            remoteUpdatedAt = null,
            pendingSnapshotJson = null,
            conflictSnapshotJson = null,
            updatedAt = System.currentTimeMillis(),
            syncState = NoteSyncState.Pending,
            lastSyncError = null,
        ).also {
            dao.update(it)
            requestSync(ownerId)
        }
    }

    // ── Conflict marking ────────────────────────────────────────────────
    suspend fun markConflictFromRemote(
        note: LocalNoteEntity,
        remote: RemoteNoteSnapshot,
        message: String,
    ): LocalNoteEntity {
        // Both values are converted to Long once and reused for the version check and the stored
        // snapshot.
        val incomingVersion = remote.version.toLong()
        val incomingUpdatedAt = remote.updatedAt.toLong()
        // Keep an already stored conflict snapshot that is newer than the incoming one
        decodeConflictSnapshot(note.conflictSnapshotJson)?.let { existing ->
            if (existing.version > incomingVersion) return note
        }
        // The remote status is stored by its rawValue, and resolve methods read it back through
        // parsedRemoteStatus.
        val snapshot = PersistedNoteConflictSnapshot(
            noteId = remote.noteId,
            clientKey = remote.clientKey,
            dayKey = remote.dayKey,
            onlyDay = remote.onlyDay,
            title = remote.title,
            text = remotePlainText(remote),
            pinned = remote.pinned,
            remoteStatus = remote.remoteStatus.rawValue,
            version = incomingVersion,
            updatedAt = incomingUpdatedAt,
        )
        // The rich content is merged into the JSON as a content entry, where conflictContentJson
        // and conflictPlainText read it back. The cast assumes the serializer produced a JSON
        // object.
        val snapshotJson = json.encodeToJsonElement(PersistedNoteConflictSnapshot.serializer(), snapshot)
            .let { element -> element as kotlinx.serialization.json.JsonObject }
            .let { payload -> remote.content?.let { content -> kotlinx.serialization.json.JsonObject(payload + ("content" to content)) } ?: payload }
            .let(NoteContentCodec::stringify)
        // remoteUpdatedAt never moves backwards. Example: stored 500, incoming 300, so 500 is
        // kept; a null stored value counts as 0. Working fields are untouched, so local edits
        // survive until the conflict is resolved.
        val updated = note.copy(
            remoteUpdatedAt = incomingUpdatedAt.coerceAtLeast(note.remoteUpdatedAt ?: 0L),
            conflictSnapshotJson = snapshotJson,
            lastSyncError = message,
            syncState = NoteSyncState.Conflict,
        )
        // upsert rather than update, so the conflict is recorded even when the row no longer
        // exists.
        dao.upsert(updated)
        return updated
    }

    /**
     * Null or blank input means no conflict. Malformed JSON makes decodeFromString throw instead
     * of returning null.
     */
    fun decodeConflictSnapshot(value: String?): PersistedNoteConflictSnapshot? =
        value?.takeIf { it.isNotBlank() }?.let {
            json.decodeFromString(PersistedNoteConflictSnapshot.serializer(), it)
        }

    // ── Internal helpers ────────────────────────────────────────────────
    suspend fun updateForSync(note: LocalNoteEntity) {
        // Writes the row exactly as given. The caller is responsible for keeping its sync fields
        // consistent.
        dao.update(note)
    }

    suspend fun deleteLocal(note: LocalNoteEntity) {
        // Removes the row directly, with no remote delete queued, unlike markForDelete.
        dao.delete(note)
    }

    /**
     * Same contract as decodeConflictSnapshot: null or blank gives null, and malformed JSON
     * throws.
     */
    private fun decodePendingSnapshot(value: String?): PersistedNoteSyncSnapshot? =
        value?.takeIf { it.isNotBlank() }?.let {
            json.decodeFromString(PersistedNoteSyncSnapshot.serializer(), it)
        }

    /**
     * A note with no remote id always counts as having content to push.
     */
    private val LocalNoteEntity.hasPendingContentWork: Boolean
        get() = noteId == null || hasPendingSnapshot || hasUnsyncedContentChanges

    /**
     * Pinned state is not compared. Rich content counts only when the local JSON parses. Then a
     * snapshot without content is a mismatch, and both sides are compared after the same parse
     * step. Local JSON that does not parse is treated as matching.
     */
    private fun contentMatchesSnapshot(
        note: LocalNoteEntity,
        snapshot: PersistedNoteSyncSnapshot,
    ): Boolean =
        note.dayKey == snapshot.dayKey &&
            note.onlyDay == snapshot.onlyDay &&
            note.title == snapshot.title &&
            note.text == snapshot.text &&
            (
                NoteContentCodec.parse(note.contentJson)?.let { localContent ->
                    snapshot.content?.let { snapshotContent ->
                        localContent == NoteContentCodec.parse(NoteContentCodec.stringify(snapshotContent))
                    } ?: false
                } ?: true
            )

    /**
     * Text extracted from remote rich content is preferred over the remote text field when both
     * exist.
     */
    private fun remotePlainText(remote: RemoteNoteSnapshot): String =
        remote.content?.let(NoteContentCodec::extractText) ?: remote.text

    /**
     * Null when the remote sent no rich content. Callers decide whether to fall back.
     */
    private fun remoteContentJson(remote: RemoteNoteSnapshot): String? =
        remote.content?.let(NoteContentCodec::stringify)

    /**
     * Reads the content entry that markConflictFromRemote merged into the conflict JSON. A missing
     * or JSON-null entry falls back to a document built from the snapshot's plain text.
     */
    private fun conflictContentJson(
        note: LocalNoteEntity,
        conflict: PersistedNoteConflictSnapshot,
    ): String {
        val payload = NoteContentCodec.parse(note.conflictSnapshotJson) as? JsonObject
        return NoteContentCodec.stringify(
            (payload?.get("content")?.takeIf { it != JsonNull })
                ?: NoteContentCodec.fromPlainText(conflict.text),
        )
    }

    /**
     * Prefers text extracted from the stored rich content. A missing or JSON-null content entry,
     * or unparsable conflict JSON, falls back to the snapshot text.
     */
    private fun conflictPlainText(
        note: LocalNoteEntity,
        conflict: PersistedNoteConflictSnapshot,
    ): String {
        val payload = NoteContentCodec.parse(note.conflictSnapshotJson) as? JsonObject
        return payload?.get("content")
            ?.takeIf { it != JsonNull }
            ?.let(NoteContentCodec::extractText)
            ?: conflict.text
    }

    /**
     * Retryable failures become Waiting. Every other failure becomes Conflict, and the
     * remote-archived and remote-deleted cases also record that remote status. pendingSnapshotJson
     * is left in place.
     */
    private fun LocalNoteEntity.applyFailure(failure: NoteSyncFailure): LocalNoteEntity {
        return when (failure) {
            is NoteSyncFailure.Retryable -> copy(syncState = NoteSyncState.Waiting, lastSyncError = failure.message)
            is NoteSyncFailure.Conflict -> copy(syncState = NoteSyncState.Conflict, lastSyncError = failure.message)
            is NoteSyncFailure.RemoteArchived -> copy(remoteStatus = NoteRemoteStatus.Archived, syncState = NoteSyncState.Conflict, lastSyncError = failure.message)
            is NoteSyncFailure.RemoteDeleted -> copy(remoteStatus = NoteRemoteStatus.Deleted, syncState = NoteSyncState.Conflict, lastSyncError = failure.message)
        }
    }

    /**
     * New notes start Active and Pending with no remote identity and a random clientKey. title and
     * text are empty, and the synced fields are blank defaults.
     */
    private fun makeNewLocalNote(
        localOwnerUserId: String,
        dayKey: String?,
        onlyDay: Boolean,
        localKey: String = LocalNoteKeys.new(localOwnerUserId),
    ): LocalNoteEntity =
        LocalNoteEntity(
            localKey = localKey,
            localOwnerUserId = localOwnerUserId,
            noteId = null,
            clientKey = UUID.randomUUID().toString(),
            dayKey = dayKey,
            onlyDay = onlyDay,
            title = "",
            text = "",
            pinned = false,
            remoteStatus = NoteRemoteStatus.Active,
            pendingRemoteStatus = null,
            syncedDayKey = null,
            syncedOnlyDay = false,
            syncedTitle = "",
            syncedText = "",
            syncedPinned = false,
            remoteVersion = null,
            remoteUpdatedAt = null,
            pendingSnapshotJson = null,
            conflictSnapshotJson = null,
            updatedAt = System.currentTimeMillis(),
            syncState = NoteSyncState.Pending,
            lastSyncError = null,
        )

    /**
     * An edit during a push leaves the row Syncing. applyPushSuccess then sees content differing
     * from the sent snapshot and queues another push. A Conflict stays until a resolve method
     * runs. Every other state becomes Pending.
     */
    private fun nextPendingState(note: LocalNoteEntity): NoteSyncState = when (note.syncState) {
        NoteSyncState.Syncing -> NoteSyncState.Syncing
        NoteSyncState.Conflict -> NoteSyncState.Conflict
        else -> NoteSyncState.Pending
    }

    /**
     * Key format given to rows once the server has assigned a note id.
     */
    private fun remoteLocalKey(localOwnerUserId: String, noteId: String): String =
        "user:$localOwnerUserId:note:$noteId"

    /**
     * Example: " key " is trimmed to "key" and then checked with DayKey.isValid. Rejected input
     * throws IllegalArgumentException quoting the untrimmed value.
     */
    private fun normalizeDayKey(value: String): String {
        val trimmed = value.trim()
        require(DayKey.isValid(trimmed)) { "Invalid dayKey: $value" }
        return trimmed
    }

    // ── Guest mode ──────────────────────────────────────────────────────
    fun observeUnclaimedNotes(guestLocalOwnerId: String): Flow<List<LocalNoteEntity>> =
        dao.observeUnclaimedNotes(guestLocalOwnerId)

    /**
     * Count stream under the same guest owner id used by observeUnclaimedNotes.
     */
    fun observeUnclaimedNoteCount(guestLocalOwnerId: String): Flow<Int> =
        dao.observeUnclaimedNoteCount(guestLocalOwnerId)
}
