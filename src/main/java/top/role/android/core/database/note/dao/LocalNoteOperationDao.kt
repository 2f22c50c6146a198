/*
 * Stores queued note operations and moves each one through a status cycle named by caller-supplied
 * strings. Pending becomes processing through markProcessing, processing becomes completed or
 * failed, failed becomes pending again through retryFailed, and recoverInterruptedOperations
 * returns a whole room's processing rows to pending. Every transition names the state it expects
 * in its WHERE clause and returns the rows changed. A 0 means the operation was not in that state
 * and the step did not happen.
 */
package top.role.android.core.database.note.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import top.role.android.core.database.note.entity.LocalNoteOperationEntity

@Dao
interface LocalNoteOperationDao {
    /**
     * Looks up by operationId alone, without a room filter.
     */
    @Query("SELECT * FROM local_note_operations WHERE operationId = :operationId LIMIT 1")
    suspend fun findById(operationId: String): LocalNoteOperationEntity?

    @Query(
        """
        SELECT EXISTS(
          SELECT 1
          FROM local_note_operations
          WHERE localRoomId = :localRoomId
            AND localNoteId = :localNoteId
            AND status IN (:unfinishedStates)
        )
        """,
    )
    /**
     * EXISTS yields true as soon as one operation of this note has any of the unfinishedStates.
     */
    suspend fun hasUnfinishedOperations(
        localRoomId: String,
        localNoteId: String,
        unfinishedStates: List<String>,
    ): Boolean

    @Query(
        "SELECT * FROM local_note_operations WHERE localRoomId = :localRoomId AND status = :pendingState ORDER BY createdAt ASC LIMIT :limit",
    )
    /**
     * Oldest createdAt first, so operations are processed in the order they were queued. limit
     * caps the batch size.
     */
    suspend fun findPending(
        localRoomId: String,
        pendingState: String,
        limit: Int,
    ): List<LocalNoteOperationEntity>

    /**
     * ABORT means a conflicting insert throws instead of replacing the stored operation.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(operation: LocalNoteOperationEntity)

    /**
     * Claims the operation: the result is 1 only if it was still pending, and 0 if another caller
     * has already claimed it.
     */
    @Query("UPDATE local_note_operations SET status = :processingState, updatedAt = :updatedAt WHERE operationId = :operationId AND status = :pendingState")
    suspend fun markProcessing(
        operationId: String,
        pendingState: String,
        processingState: String,
        updatedAt: Long,
    ): Int

    @Query("UPDATE local_note_operations SET status = :failedState, lastError = :error, updatedAt = :updatedAt WHERE operationId = :operationId AND status = :processingState")
    suspend fun markFailed(
        operationId: String,
        processingState: String,
        failedState: String,
        error: String?,
        updatedAt: Long,
    ): Int

    @Query("UPDATE local_note_operations SET status = :completedState, updatedAt = :updatedAt WHERE operationId = :operationId AND status = :processingState")
    suspend fun markCompleted(
        operationId: String,
        processingState: String,
        completedState: String,
        updatedAt: Long,
    ): Int

    @Query(
        "UPDATE local_note_operations SET status = :pendingState, lastError = NULL, updatedAt = :updatedAt WHERE localRoomId = :localRoomId AND status = :processingState",
    )
    /**
     * Moves every processing operation in the room back to pending and clears its error. It
     * returns the count reset.
     */
    suspend fun recoverInterruptedOperations(
        localRoomId: String,
        processingState: String,
        pendingState: String,
        updatedAt: Long,
    ): Int

    @Query(
        "UPDATE local_note_operations SET status = :pendingState, lastError = NULL, updatedAt = :updatedAt WHERE operationId = :operationId AND status = :failedState",
    )
    suspend fun retryFailed(
        operationId: String,
        failedState: String,
        pendingState: String,
        updatedAt: Long,
    ): Int
}
