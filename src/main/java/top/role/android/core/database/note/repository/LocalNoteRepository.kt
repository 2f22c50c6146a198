/*
 * Stores notes in Room, always keyed by a local room id, and moves each note through a sync state
 * machine of localOnly, Pending, Syncing, Synced, Failed and Conflict. Local edits go through
 * updateLocalNote or markMediaChanged, which bump localRevision and pick the next sync state. The
 * upload path runs findNotesToSync, then markSubmitted, then markSyncSucceeded, markSyncFailed or
 * markConflict. The revision captured at submission is compared against the current localRevision,
 * so edits made while a request is in flight are never marked as synced. Archive, restore, delete
 * and adoption apply only to guest notes that have never touched the server. Every
 * read-check-write sequence runs inside database.withTransaction, and a thrown exception aborts
 * the whole write.
 */
package top.role.android.core.database.note.repository

import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import top.role.android.core.database.NoteDatabase
import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.model.note.NoteSyncState
import java.util.UUID

/**
 * 本地笔记仓库。
 *
 * 在 Room 事务内维护本地笔记的创建、生命周期与同步状态，调用统一使用 local_room_id 限定房间。
 */
class LocalNoteRepository(
    private val database: NoteDatabase,
) {
    /**
     * All three DAOs come from the same database, so their calls inside withTransaction share one
     * transaction. roomDao is only read here, to check that a room exists and whether its
     * remoteUserId is set.
     */
    private val roomDao = database.localRoomDao()
    private val noteDao = database.localNoteDao()
    private val imageDao = database.localNoteImageDao()

    /** 插入本地笔记，要求它归属既有房间，且本地修订号不能为负。 */
    suspend fun createNote(note: LocalNoteEntity) {
        // The room check and the insert share one transaction, so a failed check leaves nothing
        // inserted.
        database.withTransaction {
            requireRoomExists(note.localRoomId)
            if (note.localRevision < 0L) {
                throw IllegalArgumentException("LOCAL_REVISION_INVALID")
            }
            noteDao.insert(note)
        }
    }

    /** 获取或创建某一房间某一天的唯一日期专属笔记。 */
    suspend fun getOrCreateDayOnlyNote(localRoomId: String, dayKey: String): LocalNoteEntity {
        require(localRoomId.isNotBlank())
        require(dayKey.isNotBlank())
        return database.withTransaction {
            // A found row is returned unchanged, so repeated calls for the same room and day yield
            // the same note. Only a miss creates a new row, with onlyDay = true.
            noteDao.findDayOnlyNote(localRoomId, dayKey) ?: run {
                val now = System.currentTimeMillis()
                newNote(localRoomId, dayKey, true, now).also { noteDao.insert(it) }
            }
        }
    }

    /** 创建非专属、可以重复存在的日期笔记。 */
    suspend fun createDatedNote(localRoomId: String, dayKey: String): LocalNoteEntity {
        require(localRoomId.isNotBlank())
        require(dayKey.isNotBlank())
        return database.withTransaction {
            requireRoomExists(localRoomId)
            val now = System.currentTimeMillis()
            // Each call inserts a fresh row with new UUIDs, so two calls for the same day give two
            // separate notes. onlyDay = false keeps them out of the one-per-day slot.
            newNote(localRoomId, dayKey, false, now).also { noteDao.insert(it) }
        }
    }

    /** 创建未绑定日期的普通笔记。 */
    suspend fun createNormalNote(localRoomId: String): LocalNoteEntity {
        require(localRoomId.isNotBlank())
        return database.withTransaction {
            requireRoomExists(localRoomId)
            val now = System.currentTimeMillis()
            // dayKey is null and onlyDay is false, so the note has no day placement.
            newNote(localRoomId, dayKey = null, onlyDay = false, now).also { noteDao.insert(it) }
        }
    }

    /**
     * Builds a blank note with two independent random UUIDs as localNoteId and clientKey, revision
     * 0, status active and state localOnly, with every remote field null. The caller supplies the
     * clock reading and does the insert.
     */
    private fun newNote(
        localRoomId: String,
        dayKey: String?,
        onlyDay: Boolean,
        now: Long,
    ) = LocalNoteEntity(
        localNoteId = UUID.randomUUID().toString(),
        localRoomId = localRoomId,
        remoteNoteId = null,
        clientKey = UUID.randomUUID().toString(),
        dayKey = dayKey,
        onlyDay = onlyDay,
        title = "",
        text = "",
        contentJson = null,
        mediaJson = null,
        pinned = false,
        status = "active",
        localRevision = 0L,
        submittedRevision = null,
        remoteVersion = null,
        remoteUpdatedAt = null,
        pendingSnapshotJson = null,
        pendingSnapshotBaseVersion = null,
        conflictSnapshotJson = null,
        syncState = "localOnly",
        lastSyncError = null,
        localUpdatedAt = now,
    )

    /**
     * Each lookup passes the room id along with the key, so callers must know which room the note
     * belongs to.
     */
    suspend fun findNote(localRoomId: String, localNoteId: String): LocalNoteEntity? =
        noteDao.findById(localRoomId, localNoteId)

    /** 查询某一天的日期专属笔记；不会创建记录。 */
    suspend fun findDayOnlyNote(localRoomId: String, dayKey: String): LocalNoteEntity? =
        noteDao.findDayOnlyNote(localRoomId, dayKey)

    suspend fun findByRemoteNoteId(localRoomId: String, remoteNoteId: String): LocalNoteEntity? =
        noteDao.findByRemoteNoteId(localRoomId, remoteNoteId)

    suspend fun findByClientKey(localRoomId: String, clientKey: String): LocalNoteEntity? =
        noteDao.findByClientKey(localRoomId, clientKey)

    fun observeNote(localRoomId: String, localNoteId: String): Flow<LocalNoteEntity?> =
        noteDao.observeById(localRoomId, localNoteId)

    fun observeNotesByRoom(localRoomId: String): Flow<List<LocalNoteEntity>> =
        noteDao.observeByRoom(localRoomId)

    /** local_note_id 到 local_revision 的映射，仅在变化时发出。 */
    fun observeLocalRevisions(localRoomId: String): Flow<Map<String, Long>> =
        observeNotesByRoom(localRoomId)
            .map { notes -> notes.associate { note -> note.localNoteId to note.localRevision } }
            .distinctUntilChanged()

    /**
     * status is compared as the raw string; archiveLocal and restoreLocal write "active" and
     * "archived".
     */
    fun observeNotesByStatus(localRoomId: String, status: String): Flow<List<LocalNoteEntity>> =
        noteDao.observeByRoomAndStatus(localRoomId, status)

    suspend fun countByRoom(localRoomId: String): Int = noteDao.countByRoom(localRoomId)


    fun observeMonthNotesForDayHome(localRoomId: String, startDayKey: String, endDayKeyExclusive: String) =
        noteDao.observeMonthNotesForDayHome(localRoomId, startDayKey, endDayKeyExclusive)

    fun observeRecentNotes(localRoomId: String) = noteDao.observeRecentNotes(localRoomId)
    fun observePinnedNotes(localRoomId: String) = noteDao.observePinnedNotes(localRoomId)
    fun observeDiaryNotes(localRoomId: String) = noteDao.observeDiaryNotes(localRoomId)
    fun observeArchivedNotes(localRoomId: String) = noteDao.observeArchivedNotes(localRoomId)

    /**
     * The query is trimmed before it reaches the DAO, so surrounding whitespace never affects
     * matching.
     */
    fun searchNotes(localRoomId: String, query: String) =
        noteDao.searchNotes(localRoomId, query.trim())

    /** 用新内容替换现有本地记录；房间与客户端键不得改变，修订号不得回退。 */
    suspend fun updateNote(note: LocalNoteEntity) {
        // Only identity and revision are checked. syncState and the other sync fields are written
        // exactly as the caller supplies them.
        database.withTransaction {
            val current = noteDao.findById(note.localRoomId, note.localNoteId)
                ?: throw IllegalStateException("LOCAL_NOTE_NOT_FOUND")
            if (current.localRoomId != note.localRoomId) throw IllegalArgumentException("LOCAL_NOTE_ROOM_IDENTITY_CHANGED")
            if (current.clientKey != note.clientKey) throw IllegalArgumentException("LOCAL_NOTE_CLIENT_KEY_CHANGED")
            // Equal revisions are accepted. With a current revision of 3, an incoming 3 is written
            // and an incoming 2 throws.
            if (note.localRevision < current.localRevision) throw IllegalArgumentException("LOCAL_REVISION_MOVED_BACKWARDS")
            noteDao.update(note)
        }
    }

    /**
     * Active to archived for guest-room, never-submitted notes. archivedAt and updatedAt share one
     * clock reading, and localRevision is not bumped.
     */
    suspend fun archiveLocal(localRoomId: String, localNoteId: String): LocalNoteEntity =
        database.withTransaction {
            val current = requireGuestLifecycleNote(localRoomId, localNoteId)
            if (current.status != "active") {
                throw IllegalArgumentException("NOTE_NOT_ACTIVE")
            }
            val now = System.currentTimeMillis()
            current.copy(
                status = "archived",
                archivedAt = now,
                localUpdatedAt = now,
            ).also { noteDao.update(it) }
        }

    /**
     * Archived to active under the same guest-room and local-only checks. archivedAt is cleared,
     * and the revision stays unchanged.
     */
    suspend fun restoreLocal(localRoomId: String, localNoteId: String): LocalNoteEntity =
        database.withTransaction {
            val current = requireGuestLifecycleNote(localRoomId, localNoteId)
            if (current.status != "archived") {
                throw IllegalArgumentException("NOTE_NOT_ARCHIVED")
            }
            current.copy(
                status = "active",
                archivedAt = null,
                localUpdatedAt = System.currentTimeMillis(),
            ).also { noteDao.update(it) }
        }

    /** 幂等删除一条本地专属笔记；若并发请求已删除则视为成功。 */
    suspend fun deleteLocal(note: LocalNoteEntity) {
        database.withTransaction {
            // A missing row returns normally instead of throwing. This makes a repeated delete a
            // no-op.
            val current = noteDao.findById(note.localRoomId, note.localNoteId) ?: return@withTransaction
            if (current.clientKey != note.clientKey) throw IllegalArgumentException("LOCAL_NOTE_CLIENT_KEY_CHANGED")
            // Any trace of server involvement blocks the local delete: a remote id, a submitted
            // revision, a pending snapshot, or any state other than localOnly.
            if (
                current.remoteNoteId != null ||
                current.submittedRevision != null ||
                current.pendingSnapshotJson != null ||
                current.syncState != SYNC_LOCAL_ONLY
            ) {
                throw IllegalArgumentException("NOTE_REQUIRES_REMOTE_DELETE")
            }
            noteDao.deleteById(current.localRoomId, current.localNoteId)
        }
    }


    suspend fun updateRichContent(
        note: LocalNoteEntity,
        title: String,
        text: String,
        contentJson: String,
    ): LocalNoteEntity {
        // A blank contentJson is rejected before any transaction opens, while title and text may
        // be empty.
        require(contentJson.isNotBlank()) { "NOTE_CONTENT_JSON_REQUIRED" }
        return updateLocalNote(note) {
            it.copy(title = title, text = text, contentJson = contentJson)
        }
    }

    /**
     * Pinning goes through updateLocalNote, so it bumps the revision and requeues the note like a
     * content edit.
     */
    suspend fun setPinned(note: LocalNoteEntity, pinned: Boolean): LocalNoteEntity =
        updateLocalNote(note) { it.copy(pinned = pinned) }

    suspend fun setPlacement(
        note: LocalNoteEntity,
        dayKey: String?,
        onlyDay: Boolean = false,
    ): LocalNoteEntity {
        // onlyDay = true with a null dayKey throws. A dayKey with onlyDay = false is a plain dated
        // note.
        require(!onlyDay || dayKey != null) { "DAY_ONLY_REQUIRES_DAY_KEY" }
        return updateLocalNote(note) { it.copy(dayKey = dayKey, onlyDay = onlyDay) }
    }

    /** 媒体变化后提升笔记修订号，并重新进入待同步状态。 */
    suspend fun markMediaChanged(localRoomId: String, localNoteId: String): LocalNoteEntity =
        database.withTransaction {
            // Unlike updateLocalNote, this method has no clientKey check, and it throws on
            // Conflict instead of keeping that state.
            val current = noteDao.findById(localRoomId, localNoteId) ?: throw IllegalStateException("LOCAL_NOTE_NOT_FOUND")
            if (current.syncState == SYNC_CONFLICT) {
                throw IllegalArgumentException("NOTE_SYNC_CONFLICT_UNRESOLVED")
            }
            val now = System.currentTimeMillis()
            // Example: revision 4 with remoteNoteId set and remoteVersion 9 becomes revision 5,
            // baseRemoteVersion 9, state Pending. Without a remoteNoteId the state stays
            // localOnly.
            current.copy(
                localRevision = current.localRevision + 1,
                pendingSnapshotJson = null,
                pendingSnapshotBaseVersion = current.remoteVersion,
                syncState = if (current.remoteNoteId == null) SYNC_LOCAL_ONLY else SYNC_PENDING,
                lastSyncError = null,
                localUpdatedAt = now,
            ).also { noteDao.update(it) }
        }

    /**
     * Shared by updateRichContent, setPinned and setPlacement. transform is applied to the stored
     * row, not to the caller's copy, so only the caller's ids and clientKey matter. The sync
     * fields written after transform override anything transform sets for them.
     */
    private suspend fun updateLocalNote(
        note: LocalNoteEntity,
        transform: (LocalNoteEntity) -> LocalNoteEntity,
    ): LocalNoteEntity = database.withTransaction {
        val current = noteDao.findById(note.localRoomId, note.localNoteId) ?: throw IllegalStateException("LOCAL_NOTE_NOT_FOUND")
        if (current.clientKey != note.clientKey) throw IllegalArgumentException("LOCAL_NOTE_CLIENT_KEY_CHANGED")
        // Conflict is kept so that editing during a conflict does not silently requeue an upload.
        // A note never uploaded stays localOnly, and one with a remote id becomes Pending.
        val nextSyncState = when {
            current.syncState == SYNC_CONFLICT -> SYNC_CONFLICT
            current.remoteNoteId == null -> SYNC_LOCAL_ONLY
            else -> SYNC_PENDING
        }
        // pendingSnapshotJson is cleared because any snapshot taken earlier no longer matches the
        // new revision. submittedRevision is left as it was.
        transform(current).copy(
            localRevision = current.localRevision + 1,
            pendingSnapshotJson = null,
            pendingSnapshotBaseVersion = current.remoteVersion,
            syncState = nextSyncState,
            lastSyncError = null,
            localUpdatedAt = System.currentTimeMillis(),
        ).also { noteDao.update(it) }
    }

    /**
     * Throws IllegalArgumentException, whereas requireGuestLifecycleNote throws
     * IllegalStateException for the same missing-room case.
     */
    private suspend fun requireRoomExists(localRoomId: String) {
        if (roomDao.findById(localRoomId) == null) throw IllegalArgumentException("LOCAL_ROOM_NOT_FOUND")
    }

    /** 返回等待上传或可重试失败项；数量必须由调用者有界传入。 */
    suspend fun findNotesToSync(localRoomId: String, limit: Int = 50): List<LocalNoteEntity> {
        // Syncing, Synced and Conflict notes are excluded. Failed is included, so failed
        // submissions are retried on the next pass.
        require(limit > 0) { "NOTE_SYNC_LIMIT_INVALID" }
        return noteDao.findNotesBySyncStates(
            localRoomId = localRoomId,
            syncStates = listOf(
                SYNC_LOCAL_ONLY,
                SYNC_PENDING,
                SYNC_FAILED,
            ),
            limit = limit,
        )
    }

    fun observeCountByRoom(localRoomId: String): Flow<Int> = noteDao.observeCountByRoom(localRoomId)

    /**
     * Requires a guest room, meaning remoteUserId is null, and a note with no remote id, no
     * submitted revision, no pending snapshot and state localOnly. A missing room or note throws
     * IllegalStateException, and a failed condition throws IllegalArgumentException.
     */
    private suspend fun requireGuestLifecycleNote(
        localRoomId: String,
        localNoteId: String,
    ): LocalNoteEntity {
        val room = roomDao.findById(localRoomId) ?: throw IllegalStateException("LOCAL_ROOM_NOT_FOUND")
        require(room.remoteUserId == null) { "LOCAL_LIFECYCLE_REQUIRES_GUEST_ROOM" }
        val note = noteDao.findById(localRoomId, localNoteId)
            ?: throw IllegalStateException("LOCAL_NOTE_NOT_FOUND")
        require(
            note.remoteNoteId == null &&
                note.submittedRevision == null &&
                note.pendingSnapshotJson == null &&
                note.syncState == SYNC_LOCAL_ONLY,
        ) { "NOTE_NOT_LOCAL_ONLY" }
        return note
    }

    /**
     * 进程异常终止后，任何仍处于 Syncing 的笔记都不能无限期停留。
     * 把它们恢复为 Pending，以便通过正常同步路径重试。
     */
    suspend fun recoverInterruptedSyncs(localRoomId: String): Int {
        // Returns the Int the DAO reports for its Syncing to Pending update in this room.
        require(localRoomId.isNotBlank()) { "LOCAL_ROOM_ID_REQUIRED" }
        return database.withTransaction {
            noteDao.recoverInterruptedSyncs(
                localRoomId = localRoomId,
                syncingState = SYNC_SYNCING,
                pendingState = SYNC_PENDING,
            )
        }
    }

    /**
     * 记录已转交给网络层的精确修订与完整快照，防止网络期间本地新修改被当成已提交状态。
     *
     * Conflict 状态不能进入 Syncing，必须由显式解决流程处理，不能被发送流程覆盖。
     */
    suspend fun markSubmitted(
        localRoomId: String,
        localNoteId: String,
        expectedRevision: Long,
        snapshotJson: String,
    ): LocalNoteEntity {
        require(snapshotJson.isNotBlank()) { "NOTE_SYNC_SNAPSHOT_REQUIRED" }
        return database.withTransaction {
            val current = noteDao.findById(localRoomId, localNoteId)
                ?: throw IllegalStateException("LOCAL_NOTE_NOT_FOUND")
            if (current.syncState == SYNC_CONFLICT) {
                throw IllegalArgumentException("NOTE_SYNC_CONFLICT_UNRESOLVED")
            }
            // Example: the caller read revision 7 and built a snapshot, then the user edited to 8.
            // The call throws, and the caller must rebuild the snapshot at revision 8.
            // localRevision and updatedAt are not changed here.
            require(current.localRevision == expectedRevision) { "NOTE_REVISION_CHANGED_BEFORE_SUBMISSION" }
            current.copy(
                submittedRevision = expectedRevision,
                pendingSnapshotJson = snapshotJson,
                pendingSnapshotBaseVersion = current.remoteVersion,
                syncState = SYNC_SYNCING,
                lastSyncError = null,
            ).also { noteDao.update(it) }
        }
    }

    /**
     * 远端返回成功后写入服务端登记的新版本并清理完整快照。只有成功提交的本地修订完全相等时
     * 才标记为已同步；否则说明网络期间用户又编辑了笔记，新修订必须重新进入待同步状态。
     */
    suspend fun markSyncSucceeded(
        localRoomId: String,
        localNoteId: String,
        remoteNoteId: String,
        remoteVersion: Long,
        remoteUpdatedAt: Long,
        submittedRevision: Long,
    ): LocalNoteEntity {
        require(remoteNoteId.isNotBlank()) { "REMOTE_NOTE_ID_REQUIRED" }
        require(remoteVersion >= 0) { "REMOTE_NOTE_VERSION_INVALID" }
        return database.withTransaction {
            val current = noteDao.findById(localRoomId, localNoteId)
                ?: throw IllegalStateException("LOCAL_NOTE_NOT_FOUND")
            // Example: submitted 7 while current is still 7 gives Synced. A current of 8 gives
            // Pending. remoteNoteId is stored either way, so later edits become Pending rather
            // than localOnly.
            val revisionChangedDuringSubmission = current.localRevision != submittedRevision
            current.copy(
                remoteNoteId = remoteNoteId,
                submittedRevision = submittedRevision,
                remoteVersion = remoteVersion,
                remoteUpdatedAt = remoteUpdatedAt,
                pendingSnapshotJson = null,
                pendingSnapshotBaseVersion = null,
                syncState = if (revisionChangedDuringSubmission) {
                    SYNC_PENDING
                } else {
                    SYNCED
                },
                lastSyncError = null,
            ).also { noteDao.update(it) }
        }
    }

    /**
     * 标记一次提交失败；快照与已提交修订保持原状以供重试。若用户在网络期间再次编辑，则仍然只能
     * 回到 Pending，避免把新的本地修改标记为 Failed 后长期遗漏。
     */
    suspend fun markSyncFailed(
        localRoomId: String,
        localNoteId: String,
        submittedRevision: Long,
        errorMessage: String?,
    ): LocalNoteEntity? = database.withTransaction {
        // A note deleted meanwhile yields null instead of an exception. errorMessage is cut to at
        // most 500 characters.
        val current = noteDao.findById(localRoomId, localNoteId) ?: return@withTransaction null
        // Example: submitted 7 with current 7 gives Failed, which findNotesToSync retries. Current
        // 8 gives Pending, because the newer edit still needs uploading.
        val nextState =
            if (current.localRevision == submittedRevision) SYNC_FAILED
            else SYNC_PENDING
        current.copy(syncState = nextState, lastSyncError = errorMessage?.take(500))
            .also { noteDao.update(it) }
    }

    /**
     * 记录远端版本冲突及修复所需的服务端最新快照。冲突仍停留在单笔记范围，不能影响
     * 同一房间内的其他草稿，也不能自动裁决哪一份内容正确。
     */
    suspend fun markConflict(
        localRoomId: String,
        localNoteId: String,
        remoteVersion: Long,
        remoteUpdatedAt: Long,
        remoteSnapshotJson: String,
    ): LocalNoteEntity {
        // Local content, localRevision and pendingSnapshotJson are left untouched. Only the remote
        // version, timestamp, snapshot and the fixed error code are recorded.
        require(remoteSnapshotJson.isNotBlank()) { "NOTE_CONFLICT_SNAPSHOT_REQUIRED" }
        return database.withTransaction {
            val current = noteDao.findById(localRoomId, localNoteId)
                ?: throw IllegalStateException("LOCAL_NOTE_NOT_FOUND")
            current.copy(
                remoteVersion = remoteVersion,
                remoteUpdatedAt = remoteUpdatedAt,
                conflictSnapshotJson = remoteSnapshotJson,
                syncState = SYNC_CONFLICT,
                lastSyncError = "NOTE_VERSION_CONFLICT",
            ).also { noteDao.update(it) }
        }
    }

    /**
     * 用远端提供的完整合法快照接受本地修复，同时保留本机主键与客户端键。
     *
     * localRevision 不会被回退，并作为已提交修订记录；远端版本与更新时间取自远端快照。
     */
    suspend fun resolveConflictUsingRemote(
        localRoomId: String,
        localNoteId: String,
        remote: LocalNoteEntity,
    ): LocalNoteEntity = database.withTransaction {
        // Only valid while in Conflict. Content fields are replaced from remote, while
        // localNoteId, localRoomId, clientKey and localRevision are kept.
        val current = noteDao.findById(localRoomId, localNoteId)
            ?: throw IllegalStateException("LOCAL_NOTE_NOT_FOUND")
        require(current.syncState == SYNC_CONFLICT) { "NOTE_NOT_IN_CONFLICT" }
        val remoteId = requireNotNull(remote.remoteNoteId) { "REMOTE_NOTE_ID_REQUIRED" }
        val remoteVersion = requireNotNull(remote.remoteVersion) { "REMOTE_NOTE_VERSION_REQUIRED" }
        // submittedRevision is set to the current localRevision so the stored revision counts as
        // already submitted. remoteUpdatedAt is copied as given and may be null, and updatedAt is
        // not changed.
        current.copy(
            remoteNoteId = remoteId,
            dayKey = remote.dayKey,
            onlyDay = remote.onlyDay,
            title = remote.title,
            text = remote.text,
            contentJson = remote.contentJson,
            mediaJson = remote.mediaJson,
            pinned = remote.pinned,
            status = remote.status,
            submittedRevision = current.localRevision,
            remoteVersion = remoteVersion,
            remoteUpdatedAt = remote.remoteUpdatedAt,
            syncState = SYNCED,
            lastSyncError = null,
            pendingSnapshotJson = null,
            pendingSnapshotBaseVersion = null,
            conflictSnapshotJson = null,
        ).also { noteDao.update(it) }
    }

    /**
     * 把本机修订作为新的后继版本，而不是试图原样覆盖远端基准。
     *
     * localRevision 提升一次；冲突快照给出的 remoteVersion 记为新的基准版本。
     */
    suspend fun resolveConflictKeepingLocal(
        localRoomId: String,
        localNoteId: String,
    ): LocalNoteEntity = database.withTransaction {
        val current = noteDao.findById(localRoomId, localNoteId)
            ?: throw IllegalStateException("LOCAL_NOTE_NOT_FOUND")
        require(current.syncState == SYNC_CONFLICT) { "NOTE_NOT_IN_CONFLICT" }
        // Example: revision 5 with remoteVersion 9, recorded by markConflict, becomes revision 6
        // with baseRemoteVersion 9 and state Pending. The next upload then treats version 9 as its
        // base.
        current.copy(
            localRevision = current.localRevision + 1,
            pendingSnapshotBaseVersion = current.remoteVersion,
            syncState = SYNC_PENDING,
            lastSyncError = null,
            pendingSnapshotJson = null,
            conflictSnapshotJson = null,
            localUpdatedAt = System.currentTimeMillis(),
        ).also { noteDao.update(it) }
    }

    /**
     * 在一次事务内把 Guest 的单篇笔记及其图片从游客房间迁入已登录 User 房间。
     *
     * 用户房间最多只能有一篇绑定到同一日期的专属笔记；发生冲突时必须选择其中一篇降级为
     * 非专属笔记，迁入的笔记随后进入待同步。
     */
    suspend fun adoptGuestNote(
        guestRoomId: String,
        targetRoomId: String,
        localNoteId: String,
        downgradeNoteId: String? = null,
    ): LocalNoteEntity {
        require(guestRoomId.isNotBlank()) { "GUEST_ROOM_ID_REQUIRED" }
        require(targetRoomId.isNotBlank()) { "TARGET_ROOM_ID_REQUIRED" }
        require(localNoteId.isNotBlank()) { "LOCAL_NOTE_ID_REQUIRED" }
        // The same id on both sides is rejected before any database access.
        require(guestRoomId != targetRoomId) { "ADOPTION_ROOM_MUST_BE_DIFFERENT" }

        return database.withTransaction {
            val guestRoom = roomDao.findById(guestRoomId) ?: throw IllegalStateException("GUEST_ROOM_NOT_FOUND")
            require(guestRoom.remoteUserId == null) { "SOURCE_ROOM_IS_NOT_GUEST" }
            val targetRoom = roomDao.findById(targetRoomId) ?: throw IllegalStateException("TARGET_ROOM_NOT_FOUND")
            // The source room must have a null remoteUserId, and the target must have a non-blank
            // one.
            require(!targetRoom.remoteUserId.isNullOrBlank()) { "TARGET_ROOM_IS_NOT_USER" }
            val guestNote = requireGuestLifecycleNote(guestRoomId, localNoteId)

            var movingNote = guestNote
            // A non-onlyDay note never needs a downgrade choice, so any downgradeNoteId is
            // rejected.
            if (!guestNote.onlyDay) {
                require(downgradeNoteId == null) { "UNEXPECTED_DOWNGRADE_SELECTION" }
            } else {
                val day = requireNotNull(guestNote.dayKey) { "DAY_ONLY_REQUIRES_DAY_KEY" }
                val targetOwner = noteDao.findDayOnlyNote(targetRoomId, day)
                if (targetOwner == null) {
                    require(downgradeNoteId == null) { "UNEXPECTED_DOWNGRADE_SELECTION" }
                } else {
                    // Example: the guest note and target note X both claim day D. downgradeNoteId
                    // must equal the guest note's id or X's id, and null or any other id throws.
                    require(
                        downgradeNoteId == guestNote.localNoteId || downgradeNoteId == targetOwner.localNoteId,
                    ) { "DAY_ONLY_CONFLICT_REQUIRES_SELECTION" }
                    if (downgradeNoteId == guestNote.localNoteId) {
                        movingNote = guestNote.copy(onlyDay = false)
                    } else {
                        // The target owner only loses onlyDay and gets a new updatedAt. Its
                        // revision and sync state are not touched.
                        noteDao.update(targetOwner.copy(onlyDay = false, localUpdatedAt = System.currentTimeMillis()))
                    }
                }
            }

            // The row keeps its localNoteId, clientKey and revision, and only its room, sync state
            // and possibly onlyDay change. It becomes Pending even though remoteNoteId is still
            // null.
            val adoptedNote = movingNote.copy(
                localRoomId = targetRoomId,
                syncState = SYNC_PENDING,
            ).also { noteDao.update(it) }
            // Images move in the same transaction, so if this throws, the room change to the note
            // is rolled back too.
            imageDao.moveImagesToRoom(
                sourceRoomId = guestRoomId,
                targetRoomId = targetRoomId,
                localNoteId = localNoteId,
                updatedAt = System.currentTimeMillis(),
            )
            adoptedNote
        }
    }

    /**
     * syncState is stored as these raw strings, and every state comparison in this class is a
     * string equality against them.
     */
    companion object {
        val SYNC_LOCAL_ONLY = NoteSyncState.LocalOnly.rawValue
        val SYNC_PENDING = NoteSyncState.Pending.rawValue
        val SYNC_SYNCING = NoteSyncState.Syncing.rawValue
        val SYNCED = NoteSyncState.Synced.rawValue
        val SYNC_CONFLICT = NoteSyncState.Conflict.rawValue
        val SYNC_FAILED = NoteSyncState.Failed.rawValue
    }
}
