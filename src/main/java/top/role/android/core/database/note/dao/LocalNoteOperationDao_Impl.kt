/*
 * Maps LocalNoteOperationEntity objects to and from rows of the local_note_operations table
 * through Room, implementing LocalNoteOperationDao with fixed SQL for each operation. Writes run
 * through performSuspending on a writable connection inside a transaction and return the changed
 * row count, while lookups run read-only without one.
 */
package top.role.android.core.database.note.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import top.role.android.core.database.note.entity.LocalNoteOperationEntity
import kotlin.reflect.KClass

/**
 * Implements LocalNoteOperationDao over the given RoomDatabase. The status values are plain
 * strings supplied by the caller, and this class never names a state itself. Each status change
 * therefore only applies when the row still holds the expected status that the caller passes in.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LocalNoteOperationDao_Impl(
    private val __db: RoomDatabase,
) : LocalNoteOperationDao {
    /**
     * OR ABORT makes an insert whose operationId already exists throw instead of replacing the
     * stored operation.
     */
    private val insertAdapter: EntityInsertAdapter<LocalNoteOperationEntity> = object : EntityInsertAdapter<LocalNoteOperationEntity>() {
        // The ten columns listed here set the bind positions 1 to 10 used in bind below, so the
        // column list and the binding order must change together.
        override fun createQuery(): String =
            "INSERT OR ABORT INTO `local_note_operations` (`operationId`,`localRoomId`,`localNoteId`,`remoteNoteId`,`type`,`status`,`createdAt`,`updatedAt`,`retryCount`,`lastError`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        // Every column except lastError is bound as non-null text or integer, so only lastError
        // can be stored as NULL.
        override fun bind(statement: SQLiteStatement, entity: LocalNoteOperationEntity) {
            statement.bindText(1, entity.operationId)
            statement.bindText(2, entity.localRoomId)
            statement.bindText(3, entity.localNoteId)
            statement.bindText(4, entity.remoteNoteId)
            statement.bindText(5, entity.type)
            statement.bindText(6, entity.status)
            statement.bindLong(7, entity.createdAt)
            statement.bindLong(8, entity.updatedAt)
            statement.bindLong(9, entity.retryCount.toLong())
            // A nullable lastError is written as SQL NULL rather than as text, and readEntity
            // reads that NULL back as null.
            val _tmpLastError: String? = entity.lastError
            if (_tmpLastError == null) {
                statement.bindNull(10)
            } else {
                statement.bindText(10, _tmpLastError)
            }
        }
    }

    /**
     * Runs read-only without a transaction. LIMIT 1 stops after the first match, and the result is
     * null when step() finds no row.
     */
    override suspend fun findById(operationId: String): LocalNoteOperationEntity? = performSuspending(__db, true, false) { _connection ->
        val _sql: String = "SELECT * FROM local_note_operations WHERE operationId = ? LIMIT 1"
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, operationId)
            val _result: LocalNoteOperationEntity?
            if (_stmt.step()) {
                _result = readEntity(_stmt)
            } else {
                _result = null
            }
            _result
        }
    }

    /**
     * The SQL is built on every call because the number of placeholders in IN depends on how many
     * unfinishedStates are passed.
     */
    override suspend fun hasUnfinishedOperations(
        localRoomId: String,
        localNoteId: String,
        unfinishedStates: List<String>,
    ): Boolean {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("""
        SELECT EXISTS(
          SELECT 1
          FROM local_note_operations
          WHERE localRoomId = ?
            AND localNoteId = ?
            AND status IN (""")
        // There is one placeholder per state: with two states the query ends in "status IN (?,?)",
        // and the arguments are bound at positions 3 and 4.
        val _inputSize: Int = unfinishedStates.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(""")
        )
        """)
        val _sql: String = _stringBuilder.toString()
        // Only the finished SQL string is carried into the read-only connection block.
        return performSuspending(__db, true, false) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                _argIndex = 2
                _stmt.bindText(_argIndex, localNoteId)
                _argIndex = 3
                // States are bound from position 3 onward in list order, right after the room id
                // at 1 and the note id at 2, which matches the placeholder order.
                for (_item: String in unfinishedStates) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                val _result: Boolean
                // SELECT EXISTS returns one row holding 0 or 1. The else branch only covers a
                // statement that yields no row, and it answers false.
                if (_stmt.step()) {
                    val _tmp: Int
                    // EXISTS comes back as an integer, so any value other than 0 means at least
                    // one matching operation was found.
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp != 0
                } else {
                    _result = false
                }
                _result
            }
        }
    }

    /**
     * Returns the operations of one room that are exactly in pendingState, oldest createdAt first,
     * with at most limit rows. The list is empty when none match.
     */
    override suspend fun findPending(
        localRoomId: String,
        pendingState: String,
        limit: Int,
    ): List<LocalNoteOperationEntity> = performSuspending(__db, true, false) { _connection ->
        val _sql: String = "SELECT * FROM local_note_operations WHERE localRoomId = ? AND status = ? ORDER BY createdAt ASC LIMIT ?"
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, localRoomId)
            _argIndex = 2
            _stmt.bindText(_argIndex, pendingState)
            _argIndex = 3
            // The LIMIT placeholder is bound as a Long, because the statement only binds integers
            // as Long.
            _stmt.bindLong(_argIndex, limit.toLong())
            val _result: MutableList<LocalNoteOperationEntity> = mutableListOf()
            while (_stmt.step()) {
                _result.add(readEntity(_stmt))
            }
            _result
        }
    }

    /**
     * Runs in a writable transaction. Because the adapter uses OR ABORT, inserting an operationId
     * that already exists throws instead of overwriting the stored row.
     */
    override suspend fun insert(operation: LocalNoteOperationEntity) {
        performSuspending(__db, false, true) { _connection ->
            insertAdapter.insert(_connection, operation)
        }
    }

    /**
     * Claims an operation by moving it from pendingState to processingState. The returned
     * changed-row count is 0 when the row is missing or no longer pending, so a caller can tell
     * whether its claim took effect.
     */
    override suspend fun markProcessing(
        operationId: String,
        pendingState: String,
        processingState: String,
        updatedAt: Long,
    ): Int = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE local_note_operations SET status = ?, updatedAt = ? WHERE operationId = ? AND status = ?"
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, processingState)
            _argIndex = 2
            _stmt.bindLong(_argIndex, updatedAt)
            _argIndex = 3
            _stmt.bindText(_argIndex, operationId)
            _argIndex = 4
            _stmt.bindText(_argIndex, pendingState)
            // step() runs the UPDATE. The changed-row count must be read afterwards on the same
            // connection, so that it reflects this statement.
            _stmt.step()
            getTotalChangedRows(_connection)
        }
    }

    /**
     * Moves an operation from processingState to failedState and records the error. It changes
     * nothing unless the row is still processing. No update in this class touches retryCount.
     */
    override suspend fun markFailed(
        operationId: String,
        processingState: String,
        failedState: String,
        error: String?,
        updatedAt: Long,
    ): Int = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE local_note_operations SET status = ?, lastError = ?, updatedAt = ? WHERE operationId = ? AND status = ?"
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, failedState)
            _argIndex = 2
            // A null error is bound as SQL NULL, which clears any earlier lastError.
            if (error == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, error)
            }
            _argIndex = 3
            _stmt.bindLong(_argIndex, updatedAt)
            _argIndex = 4
            _stmt.bindText(_argIndex, operationId)
            _argIndex = 5
            _stmt.bindText(_argIndex, processingState)
            _stmt.step()
            getTotalChangedRows(_connection)
        }
    }

    /**
     * Uses the same guard as markFailed: the operation is only completed when it is still in
     * processingState. The return value is 0 otherwise.
     */
    override suspend fun markCompleted(
        operationId: String,
        processingState: String,
        completedState: String,
        updatedAt: Long,
    ): Int = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE local_note_operations SET status = ?, updatedAt = ? WHERE operationId = ? AND status = ?"
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, completedState)
            _argIndex = 2
            _stmt.bindLong(_argIndex, updatedAt)
            _argIndex = 3
            _stmt.bindText(_argIndex, operationId)
            _argIndex = 4
            _stmt.bindText(_argIndex, processingState)
            _stmt.step()
            getTotalChangedRows(_connection)
        }
    }

    /**
     * Matches by room rather than by operationId. Every operation in the room that is still
     * processing goes back to pending with lastError cleared. For example, three stuck rows give a
     * return value of 3.
     */
    override suspend fun recoverInterruptedOperations(
        localRoomId: String,
        processingState: String,
        pendingState: String,
        updatedAt: Long,
    ): Int = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE local_note_operations SET status = ?, lastError = NULL, updatedAt = ? WHERE localRoomId = ? AND status = ?"
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, pendingState)
            _argIndex = 2
            _stmt.bindLong(_argIndex, updatedAt)
            _argIndex = 3
            _stmt.bindText(_argIndex, localRoomId)
            _argIndex = 4
            _stmt.bindText(_argIndex, processingState)
            _stmt.step()
            getTotalChangedRows(_connection)
        }
    }

    /**
     * Moves a failed operation back to pending and clears lastError. retryCount stays as it was,
     * because this UPDATE does not set it.
     */
    override suspend fun retryFailed(
        operationId: String,
        failedState: String,
        pendingState: String,
        updatedAt: Long,
    ): Int = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE local_note_operations SET status = ?, lastError = NULL, updatedAt = ? WHERE operationId = ? AND status = ?"
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, pendingState)
            _argIndex = 2
            _stmt.bindLong(_argIndex, updatedAt)
            _argIndex = 3
            _stmt.bindText(_argIndex, operationId)
            _argIndex = 4
            _stmt.bindText(_argIndex, failedState)
            _stmt.step()
            getTotalChangedRows(_connection)
        }
    }

    /**
     * Rebuilds one entity from the current row, resolving each column index by name.
     */
    private fun readEntity(_stmt: SQLiteStatement): LocalNoteOperationEntity {
        // getColumnIndexOrThrow throws when a named column is absent, so a schema without one of
        // these columns fails here instead of reading the wrong column.
        val _columnIndexOfOperationId: Int = getColumnIndexOrThrow(_stmt, "operationId")
        val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
        val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
        val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _tmpLastError: String?
        if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
        } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
        }
        // The arguments are positional, so their order must follow the parameter order of
        // LocalNoteOperationEntity. retryCount is read as a Long and narrowed to Int.
        return LocalNoteOperationEntity(
            _stmt.getText(_columnIndexOfOperationId),
            _stmt.getText(_columnIndexOfLocalRoomId),
            _stmt.getText(_columnIndexOfLocalNoteId),
            _stmt.getText(_columnIndexOfRemoteNoteId),
            _stmt.getText(_columnIndexOfType),
            _stmt.getText(_columnIndexOfStatus),
            _stmt.getLong(_columnIndexOfCreatedAt),
            _stmt.getLong(_columnIndexOfUpdatedAt),
            _stmt.getLong(_columnIndexOfRetryCount).toInt(),
            _tmpLastError,
        )
    }

    /**
     * Returns an empty list because every column maps straight to text or an integer, so no type
     * converters are needed.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
