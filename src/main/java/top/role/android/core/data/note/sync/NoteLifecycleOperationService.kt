/*
 * Archives, restores and deletes notes optimistically. A note that has never reached the server
 * (no remote id) is changed directly in the local repository. A synced note instead gets a pending
 * operation row, which a later room scan sends to the remote source. processRoom first recovers
 * interrupted rows, then takes a bounded batch of pending ones; processOne claims each row with
 * markProcessing, calls the matching remote endpoint and stores the server's note state through
 * completeWithNote, or marks the row failed so retry can requeue it. The type strings in the
 * companion object tie stored rows to the dispatch in processOne.
 */
package top.role.android.core.data.note.sync

import java.util.UUID
import java.util.concurrent.CancellationException

import top.role.android.core.data.note.NoteRemoteDataSource
import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.database.note.entity.LocalNoteOperationEntity
import top.role.android.core.database.note.repository.LocalNoteOperationRepository
import top.role.android.core.database.note.repository.LocalNoteRepository
import top.role.android.core.model.note.NoteSyncState

/**
 * 在线生命周期的本地 optimistic operation 与后台确认入口。
 *
 * 处理失败时把操作标记为 failed，供扫描任务重试。
 */
class NoteLifecycleOperationService(
    private val noteRepository: LocalNoteRepository,
    private val operationRepository: LocalNoteOperationRepository,
    private val remoteDataSource: NoteRemoteDataSource,
) {
    /** 创建生命周期乐观操作；远端确认由后台任务推进，不等待网络。 */
    suspend fun archiveNote(localRoomId: String, localNoteId: String) {
        // Blank ids and notes in the Conflict sync state are rejected here, before the status
        // check, so a conflicted note cannot change lifecycle until the conflict is resolved.
        val current = requireCurrentNote(localRoomId, localNoteId)
        require(current.status == "active") { "NOTE_NOT_ACTIVE" }
        val remoteNoteId = current.remoteNoteId
        // A null remote id means the server has never seen this note, so there is nothing to
        // confirm and the change is applied locally at once without queuing an operation.
        if (remoteNoteId == null) {
            noteRepository.archiveLocal(localRoomId, localNoteId)
            return
        }
        enqueueArchive(localRoomId, localNoteId, remoteNoteId)
    }

    suspend fun restoreNote(localRoomId: String, localNoteId: String) {
        val current = requireCurrentNote(localRoomId, localNoteId)
        require(current.status == "archived") { "NOTE_NOT_ARCHIVED" }
        val remoteNoteId = current.remoteNoteId
        if (remoteNoteId == null) {
            noteRepository.restoreLocal(localRoomId, localNoteId)
            return
        }
        enqueueRestore(localRoomId, localNoteId, remoteNoteId)
    }

    suspend fun deleteNote(localRoomId: String, localNoteId: String) {
        val current = requireCurrentNote(localRoomId, localNoteId)
        // Any status other than deleted passes, so both active and archived notes can be deleted.
        require(current.status != "deleted") { "NOTE_ALREADY_DELETED" }
        val remoteNoteId = current.remoteNoteId
        if (remoteNoteId == null) {
            noteRepository.deleteLocal(current)
            return
        }
        enqueueDelete(localRoomId, localNoteId, remoteNoteId)
    }

    private suspend fun requireCurrentNote(localRoomId: String, localNoteId: String): LocalNoteEntity {
        require(localRoomId.isNotBlank()) { "LOCAL_ROOM_ID_REQUIRED" }
        require(localNoteId.isNotBlank()) { "LOCAL_NOTE_ID_REQUIRED" }
        // A missing note fails through error, which throws IllegalStateException, while the
        // require checks throw IllegalArgumentException, so callers see the two cases as different
        // exception types.
        val entity = noteRepository.findNote(localRoomId, localNoteId) ?: error("LOCAL_NOTE_NOT_FOUND")
        require(entity.syncState != NoteSyncState.Conflict.rawValue) { "NOTE_SYNC_CONFLICT_UNRESOLVED" }
        return entity
    }

    suspend fun enqueueArchive(localRoomId: String, localNoteId: String, remoteNoteId: String) {
        enqueue(localRoomId, localNoteId, remoteNoteId, TYPE_ARCHIVE)
    }

    suspend fun enqueueRestore(localRoomId: String, localNoteId: String, remoteNoteId: String) {
        enqueue(localRoomId, localNoteId, remoteNoteId, TYPE_RESTORE)
    }

    suspend fun enqueueDelete(localRoomId: String, localNoteId: String, remoteNoteId: String) {
        enqueue(localRoomId, localNoteId, remoteNoteId, TYPE_DELETE)
    }

    private suspend fun enqueue(localRoomId: String, localNoteId: String, remoteNoteId: String, type: String) {
        // Both timestamps get the same value, so a fresh row reads as created and attempted at the
        // same moment.
        val now = System.currentTimeMillis()
        operationRepository.enqueue(
            LocalNoteOperationEntity(
                operationId = UUID.randomUUID().toString(),
                localRoomId = localRoomId,
                localNoteId = localNoteId,
                remoteNoteId = remoteNoteId,
                type = type,
                status = "pending",
                createdAt = now,
                updatedAt = now,
            ),
        )
    }

    /** 房间级离线 operation 扫描器；支持从中断点恢复。 */
    suspend fun processRoom(localRoomId: String, limit: Int = 50) {
        require(localRoomId.isNotBlank()) { "LOCAL_ROOM_ID_REQUIRED" }
        require(limit > 0) { "NOTE_OPERATION_LIMIT_INVALID" }
        // This runs before findPending, so any rows the repository recovers from an interrupted
        // run can be picked up in the same batch.
        operationRepository.recoverInterruptedOperations(localRoomId)
        // At most limit operations are handled per call; with the default of 50, a room with 120
        // pending rows needs three scans.
        operationRepository.findPending(localRoomId, limit).forEach { operation ->
            try {
                processOne(operation.operationId)
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // 每次请求有界处理；取消通过 CancellationException 直接传播，普通错误由 markFailed 回收。
            }
        }
    }

    private suspend fun processOne(operationId: String) {
        // When markProcessing returns false, the row is skipped without any remote call or failure
        // mark.
        if (!operationRepository.markProcessing(operationId)) return
        val operation = operationRepository.findById(operationId) ?: return
        try {
            val response = when (operation.type) {
                TYPE_ARCHIVE -> remoteDataSource.archiveNote(operation.remoteNoteId).getOrThrow()
                TYPE_RESTORE -> remoteDataSource.restoreNote(operation.remoteNoteId).getOrThrow()
                TYPE_DELETE -> remoteDataSource.softDeleteNote(operation.remoteNoteId).getOrThrow()
                else -> error("NOTE_OPERATION_TYPE_UNSUPPORTED: ${operation.type}")
            }
            // The server must echo the same note id. A mismatch goes through the failure path
            // below, so the row is marked failed rather than completed with another note's data.
            require(response.note.id == operation.remoteNoteId) { "NOTE_OPERATION_REMOTE_ID_MISMATCH" }
            operationRepository.completeWithNote(
                operationId = operationId,
                remoteNoteId = response.note.id,
                remoteVersion = response.note.version.toLong(),
                remoteUpdatedAt = response.note.updatedAt.toLong(),
                remoteStatus = response.note.status,
                archivedAt = response.note.archivedAt?.toLong(),
                deletedAt = response.note.deletedAt?.toLong(),
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The error message is recorded before the rethrow, and processRoom then absorbs the
            // exception. Cancellation bypasses this branch, so a cancelled row is not marked
            // failed.
            operationRepository.markFailed(operationId, error.message)
            throw error
        }
    }

    suspend fun hasUnfinishedOperations(localRoomId: String, localNoteId: String): Boolean =
        operationRepository.hasUnfinishedOperations(localRoomId, localNoteId)

    suspend fun retry(operationId: String): Boolean = operationRepository.retryFailed(operationId)

    companion object {
        const val TYPE_ARCHIVE = "archive"
        const val TYPE_RESTORE = "restore"
        // Delete is stored as softDelete and dispatched to softDeleteNote in processOne. Changing
        // any of these strings would leave rows that were already saved with an unknown type.
        const val TYPE_DELETE = "softDelete"
    }
}
