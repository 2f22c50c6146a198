/*
 * Keeps a queue of lifecycle operations per note in Room and moves each one from pending to
 * processing, then to completed or failed. enqueue accepts an operation only for a fully synced
 * note that has no unfinished operation. A worker claims the operation with markProcessing. It
 * then either calls completeWithNote, which writes the server result onto the note and closes the
 * operation in one transaction, or calls markFailed. retryFailed and recoverInterruptedOperations
 * move work back to pending. Every status change passes the status it expects to find, and it
 * counts as done only when exactly one row changed.
 */
package top.role.android.core.database.note.repository

import androidx.room.withTransaction
import top.role.android.core.database.NoteDatabase
import top.role.android.core.database.note.dao.LocalNoteDao
import top.role.android.core.database.note.dao.LocalNoteOperationDao
import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.database.note.entity.LocalNoteOperationEntity
import top.role.android.core.model.note.NoteSyncState

class LocalNoteOperationRepository(
    private val database: NoteDatabase
) {
    private val operationDao = database.localNoteOperationDao()
    private val noteDao = database.localNoteDao()

    suspend fun enqueue(operation: LocalNoteOperationEntity) {
        require(operation.operationId.isNotBlank()) { "NOTE_OPERATION_ID_REQUIRED" }
        require(operation.localRoomId.isNotBlank()) { "LOCAL_ROOM_ID_REQUIRED" }
        require(operation.localNoteId.isNotBlank()) { "LOCAL_NOTE_ID_REQUIRED" }
        require(operation.remoteNoteId.isNotBlank()) { "REMOTE_NOTE_ID_REQUIRED" }
        require(operation.type.isNotBlank()) { "NOTE_OPERATION_TYPE_REQUIRED" }
        // New operations must start as pending, because the other states are reached only through
        // the transition methods below.
        require(operation.status == PENDING) { "NOTE_OPERATION_INITIAL_STATE_INVALID" }

        // The note lookup, the unfinished check and the insert run in one transaction, so each
        // check sees the state the insert is written into.
        database.withTransaction {
            val note = noteDao.findById(operation.localRoomId, operation.localNoteId)
                ?: throw IllegalStateException("LOCAL_NOTE_NOT_FOUND")
            require(note.remoteNoteId == operation.remoteNoteId) {
                "NOTE_OPERATION_REMOTE_ID_MISMATCH"
            }
            // A note with local edits that are not yet sent is rejected here, because its sync
            // state is not synced or it still carries a pending snapshot.
            require(note.syncState == NoteSyncState.Synced.rawValue &&
                    note.pendingSnapshotJson == null) {
                "NOTE_REQUIRES_SYNC_BEFORE_LIFECYCLE"
            }
            // Failed operations count as unfinished, so one failed operation blocks any new
            // operation for the note until it is retried and completed.
            val hasUnfinished = operationDao.hasUnfinishedOperations(
                operation.localRoomId,
                operation.localNoteId,
                listOf(PENDING, PROCESSING, FAILED)
            )
            require(!hasUnfinished) {
                "NOTE_HAS_UNFINISHED_OPERATION"
            }
            operationDao.insert(operation)
        }
    }

    suspend fun findById(
        operationId: String
    ): LocalNoteOperationEntity? {
        return operationDao.findById(operationId)
    }

    suspend fun findPending(
        localRoomId: String,
        limit: Int = 50
    ): List<LocalNoteOperationEntity> {
        require(localRoomId.isNotBlank()) { "LOCAL_ROOM_ID_REQUIRED" }
        // A limit of zero or less is rejected, and the default is 50 rows.
        require(limit > 0) { "NOTE_OPERATION_LIMIT_INVALID" }
        return operationDao.findPending(
            localRoomId = localRoomId,
            pendingState = PENDING,
            limit = limit
        )
    }

    suspend fun hasUnfinishedOperations(
        localRoomId: String,
        localNoteId: String
    ): Boolean {
        return operationDao.hasUnfinishedOperations(
            localRoomId,
            localNoteId,
            listOf(PENDING, PROCESSING, FAILED)
        )
    }

    suspend fun markProcessing(
        operationId: String
    ): Boolean {
        // Returns true only when exactly one row moved from pending to processing, so a second
        // attempt to claim the same operation gets false.
        return operationDao.markProcessing(
            operationId = operationId,
            pendingState = PENDING,
            processingState = PROCESSING,
            updatedAt = System.currentTimeMillis()
        ) == 1
    }

    suspend fun completeWithNote(
        operationId: String,
        remoteNoteId: String,
        remoteVersion: Long,
        remoteUpdatedAt: Long,
        remoteStatus: String,
        archivedAt: Long?,
        deletedAt: Long?
    ) {
        require(remoteNoteId.isNotBlank()) { "REMOTE_NOTE_ID_REQUIRED" }
        require(remoteVersion >= 0) { "REMOTE_NOTE_VERSION_INVALID" }
        require(remoteUpdatedAt >= 0) { "REMOTE_NOTE_UPDATED_AT_INVALID" }
        require(remoteStatus in setOf("active", "archived", "deleted")) {
            "REMOTE_NOTE_STATUS_INVALID"
        }

        database.withTransaction {
            val operation = operationDao.findById(operationId)
                ?: throw IllegalStateException("NOTE_OPERATION_NOT_FOUND")
            // Only an operation that was claimed through markProcessing can complete.
            require(operation.status == PROCESSING) { "NOTE_OPERATION_NOT_PROCESSING" }
            require(operation.remoteNoteId == remoteNoteId) { "NOTE_OPERATION_REMOTE_ID_MISMATCH" }

            val note = noteDao.findById(
                operation.localRoomId,
                operation.localNoteId
            ) ?: throw IllegalStateException("LOCAL_NOTE_NOT_FOUND")
            require(note.remoteNoteId == remoteNoteId) { "NOTE_REMOTE_ID_MISMATCH" }

            // The note takes the server's version, times and status, and archivedAt and deletedAt
            // are written exactly as given, so null clears them.
            noteDao.update(
                note.copy(
                    remoteVersion = remoteVersion,
                    remoteUpdatedAt = remoteUpdatedAt,
                    status = remoteStatus,
                    archivedAt = archivedAt,
                    deletedAt = deletedAt
                )
            )
            val completed = operationDao.markCompleted(
                operationId = operationId,
                processingState = PROCESSING,
                completedState = COMPLETED,
                updatedAt = System.currentTimeMillis()
            )
            // If the operation left processing between the read and this update, the exception
            // rolls back the note update as well.
            if (completed != 1) throw IllegalStateException("NOTE_OPERATION_COMPLETE_FAILED")
        }
    }

    suspend fun markFailed(
        operationId: String,
        error: String?
    ): Boolean {
        // The error is cut to at most 500 characters, so a 2000-character message keeps its first
        // 500, and null stays null.
        val shortError = error?.take(500)
        return operationDao.markFailed(
            operationId = operationId,
            processingState = PROCESSING,
            failedState = FAILED,
            error = shortError,
            updatedAt = System.currentTimeMillis()
        ) == 1
    }

    suspend fun retryFailed(
        operationId: String
    ): Boolean {
        // Only a failed operation goes back to pending, and any other status returns false.
        return operationDao.retryFailed(
            operationId = operationId,
            failedState = FAILED,
            pendingState = PENDING,
            updatedAt = System.currentTimeMillis()
        ) == 1
    }

    suspend fun recoverInterruptedOperations(
        localRoomId: String
    ): Int {
        require(localRoomId.isNotBlank()) { "LOCAL_ROOM_ID_REQUIRED" }
        // Returns how many processing rows in this room were moved back to pending.
        return operationDao.recoverInterruptedOperations(
            localRoomId = localRoomId,
            processingState = PROCESSING,
            pendingState = PENDING,
            updatedAt = System.currentTimeMillis()
        )
    }

    companion object {
        /**
         * These strings are the status values stored in the operation rows and passed to the DAO.
         */
        const val PENDING = "pending"
        const val PROCESSING = "processing"
        const val FAILED = "failed"
        const val COMPLETED = "completed"
    }
}
