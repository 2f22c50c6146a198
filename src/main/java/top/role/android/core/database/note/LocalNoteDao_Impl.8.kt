/*
 * Reads notes belonging to one owner from the local_notes table and turns each row into a
 * LocalNoteEntity. Both suspending queries follow the same path: bind the owner id (and, for
 * findBySyncState, the encoded sync state), look up every column index by name once, then step
 * through the rows. Each row is built by turning integer flags into Booleans, NULL columns into
 * Kotlin nulls, and stored strings into enums through the shared NoteTypeConverters. The statement
 * is closed at the end. Results always come back ordered by localUpdatedAt, oldest first, and the
 * class keeps no state between calls besides the database handle and the converter.
 */
package top.role.android.core.database.note

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState

// Suspending DAO queries that map local_notes rows to LocalNoteEntity.
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class LocalNoteDao_Impl(
  __db: RoomDatabase,
) : LocalNoteDao {
  /**
   * Database that every query runs against. It is assigned once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Single converter instance shared by both queries. The string bound for a NoteSyncState
   * argument and the strings decoded from the remoteStatus, pendingRemoteStatus and syncState
   * columns therefore all go through the same mapping.
   */
  private val __noteTypeConverters: NoteTypeConverters = NoteTypeConverters()

  /**
   * Inside init the bare name __db refers to the constructor parameter, which shadows the
   * property, so the this. prefix is what stores it in the field.
   */
  init {
    this.__db = __db
  }

  /**
   * Returns every note of the owner whose noteId column is set. Notes that have no noteId are left
   * out by the WHERE clause, and the result is an empty list when nothing matches. Rows are sorted
   * by ascending localUpdatedAt: rows stamped 300 and 100 come back as 100, then 300. The query
   * gives no order for equal timestamps.
   */
  override suspend fun findRemoteBackedNotes(localOwnerUserId: String): List<LocalNoteEntity> {
    // Whitespace inside the triple-quoted SQL is ignored by SQLite. The statement has a single ?
    // placeholder, which is filled with the owner id.
    val _sql: String = """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = ?
          AND noteId IS NOT NULL
        ORDER BY localUpdatedAt ASC
        """
    // Runs the block on a read-only connection without opening a transaction. Whatever the block
    // evaluates to (the built list) becomes the return value of this function.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement on every path, including when a column
      // lookup, a read or the error() call below throws.
      try {
        // SQLite parameter positions start at 1, so index 1 is the one placeholder for
        // localOwnerUserId.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        // Column positions are resolved by name once, before the loop, so each row is then read by
        // index. getColumnIndexOrThrow throws if a column is absent from the result, which fails
        // the call before any row is read.
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _columnIndexOfLocalKey: Int = getColumnIndexOrThrow(_stmt, "localKey")
        val _columnIndexOfLocalOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "localOwnerUserId")
        val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
        val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
        val _columnIndexOfOnly: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfRemoteStatus: Int = getColumnIndexOrThrow(_stmt, "remoteStatus")
        val _columnIndexOfPendingRemoteStatus: Int = getColumnIndexOrThrow(_stmt, "pendingRemoteStatus")
        val _columnIndexOfSyncedDayKey: Int = getColumnIndexOrThrow(_stmt, "syncedDayKey")
        val _columnIndexOfSyncedOnlyDay: Int = getColumnIndexOrThrow(_stmt, "syncedOnlyDay")
        val _columnIndexOfSyncedTitle: Int = getColumnIndexOrThrow(_stmt, "syncedTitle")
        val _columnIndexOfSyncedText: Int = getColumnIndexOrThrow(_stmt, "syncedText")
        val _columnIndexOfSyncedContentJson: Int = getColumnIndexOrThrow(_stmt, "syncedContentJson")
        val _columnIndexOfSyncedPinned: Int = getColumnIndexOrThrow(_stmt, "syncedPinned")
        val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
        val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
        val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
        val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
        val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
        // Filled in row order. It stays empty when no row matches, so callers get an empty list
        // rather than null.
        val _result: MutableList<LocalNoteEntity> = mutableListOf()
        // step() advances to the next row and returns false once the rows are exhausted, which
        // ends the loop.
        while (_stmt.step()) {
          val _item: LocalNoteEntity
          val _tmpRowId: Long
          // rowId, localKey, localOwnerUserId and clientKey are read with no NULL test, so these
          // columns are treated as always holding a value.
          _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          val _tmpLocalKey: String
          _tmpLocalKey = _stmt.getText(_columnIndexOfLocalKey)
          val _tmpLocalOwnerUserId: String
          _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
          // isNull is checked before reading so that SQL NULL becomes Kotlin null. In this query
          // the WHERE clause excludes NULL noteId, so the else branch is the one taken.
          val _tmpNoteId: String?
          if (_stmt.isNull(_columnIndexOfNoteId)) {
            _tmpNoteId = null
          } else {
            _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
          }
          val _tmpClientKey: String
          _tmpClientKey = _stmt.getText(_columnIndexOfClientKey)
          val _tmpDayKey: String?
          if (_stmt.isNull(_columnIndexOfDayKey)) {
            _tmpDayKey = null
          } else {
            _tmpDayKey = _stmt.getText(_columnIndexOfDayKey)
          }
          // Booleans are stored as integers. The Long is narrowed with toInt and then compared
          // with zero, so a stored 1 gives true and a stored 0 gives false.
          val _tmpOnly: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfOnly).toInt()
          _tmpOnly = _tmp != 0
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpContentJson: String?
          if (_stmt.isNull(_columnIndexOfContentJson)) {
            _tmpContentJson = null
          } else {
            _tmpContentJson = _stmt.getText(_columnIndexOfContentJson)
          }
          val _tmpPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp_1 != 0
          // A NULL remoteStatus column is passed to the converter as null. If the converter
          // returns null, error() throws IllegalStateException, which abandons the whole query
          // along with any rows already collected.
          val _tmpRemoteStatus: NoteRemoteStatus
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfRemoteStatus)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfRemoteStatus)
          }
          val _tmp_3: NoteRemoteStatus? = __noteTypeConverters.stringToNoteRemoteStatus(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'top.role.android.core.model.note.NoteRemoteStatus', but it was NULL.")
          } else {
            _tmpRemoteStatus = _tmp_3
          }
          // Decoded the same way as remoteStatus, but a null result is kept. A NULL column
          // therefore yields a null pendingRemoteStatus instead of an exception.
          val _tmpPendingRemoteStatus: NoteRemoteStatus?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfPendingRemoteStatus)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfPendingRemoteStatus)
          }
          _tmpPendingRemoteStatus = __noteTypeConverters.stringToNoteRemoteStatus(_tmp_4)
          val _tmpSyncedDayKey: String?
          if (_stmt.isNull(_columnIndexOfSyncedDayKey)) {
            _tmpSyncedDayKey = null
          } else {
            _tmpSyncedDayKey = _stmt.getText(_columnIndexOfSyncedDayKey)
          }
          // The synced copies of onlyDay and pinned use the same integer-to-Boolean rule as the
          // live fields: nonzero means true.
          val _tmpSyncedOnlyDay: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfSyncedOnlyDay).toInt()
          _tmpSyncedOnlyDay = _tmp_5 != 0
          val _tmpSyncedTitle: String
          _tmpSyncedTitle = _stmt.getText(_columnIndexOfSyncedTitle)
          val _tmpSyncedText: String
          _tmpSyncedText = _stmt.getText(_columnIndexOfSyncedText)
          val _tmpSyncedContentJson: String?
          if (_stmt.isNull(_columnIndexOfSyncedContentJson)) {
            _tmpSyncedContentJson = null
          } else {
            _tmpSyncedContentJson = _stmt.getText(_columnIndexOfSyncedContentJson)
          }
          val _tmpSyncedPinned: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfSyncedPinned).toInt()
          _tmpSyncedPinned = _tmp_6 != 0
          // remoteVersion and remoteUpdatedAt keep NULL as null, not 0. Code reading the entity
          // can therefore tell an absent value from a stored zero.
          val _tmpRemoteVersion: Long?
          if (_stmt.isNull(_columnIndexOfRemoteVersion)) {
            _tmpRemoteVersion = null
          } else {
            _tmpRemoteVersion = _stmt.getLong(_columnIndexOfRemoteVersion)
          }
          val _tmpRemoteUpdatedAt: Long?
          if (_stmt.isNull(_columnIndexOfRemoteUpdatedAt)) {
            _tmpRemoteUpdatedAt = null
          } else {
            _tmpRemoteUpdatedAt = _stmt.getLong(_columnIndexOfRemoteUpdatedAt)
          }
          val _tmpPendingSnapshotJson: String?
          if (_stmt.isNull(_columnIndexOfPendingSnapshotJson)) {
            _tmpPendingSnapshotJson = null
          } else {
            _tmpPendingSnapshotJson = _stmt.getText(_columnIndexOfPendingSnapshotJson)
          }
          val _tmpConflictSnapshotJson: String?
          if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
            _tmpConflictSnapshotJson = null
          } else {
            _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
          }
          // localUpdatedAt is the column the query sorts on, and it is read as a non-null Long.
          val _tmpLocalUpdatedAt: Long
          _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
          // syncState is read as non-null text and handed straight to the converter. Unlike
          // remoteStatus, there is no null check on the converted value here.
          val _tmpSyncState: NoteSyncState
          val _tmp_7: String
          _tmp_7 = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = __noteTypeConverters.stringToNoteSyncState(_tmp_7)
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          // The arguments are positional and must follow the order of the LocalNoteEntity
          // constructor parameters. Adding or reordering a column therefore means changing the
          // index lookups, the reads and this call together.
          _item = LocalNoteEntity(_tmpRowId,_tmpLocalKey,_tmpLocalOwnerUserId,_tmpNoteId,_tmpClientKey,_tmpDayKey,_tmpOnly,_tmpTitle,_tmpText,_tmpContentJson,_tmpPinned,_tmpRemoteStatus,_tmpPendingRemoteStatus,_tmpSyncedDayKey,_tmpSyncedOnlyDay,_tmpSyncedTitle,_tmpSyncedText,_tmpSyncedContentJson,_tmpSyncedPinned,_tmpRemoteVersion,_tmpRemoteUpdatedAt,_tmpPendingSnapshotJson,_tmpConflictSnapshotJson,_tmpLocalUpdatedAt,_tmpSyncState,_tmpLastSyncError)
          _result.add(_item)
        }
        // The list is the value of the lambda and is returned through performSuspending after the
        // finally block has closed the statement.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the owner's notes whose stored syncState equals the given state, oldest localUpdatedAt
   * first, or an empty list. Unlike findRemoteBackedNotes, this query does not filter on noteId,
   * so notes without one are included.
   */
  override suspend fun findBySyncState(localOwnerUserId: String, syncState: NoteSyncState):
      List<LocalNoteEntity> {
    val _sql: String = """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = ?
          AND syncState = ?
        ORDER BY localUpdatedAt ASC
        """
    // Uses the same read-only, non-transactional call as findRemoteBackedNotes, and the block's
    // list is what this function returns.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The two placeholders are bound in the order they appear in the SQL: index 1 for the
        // owner and index 2 for the sync state.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        // The enum is encoded with the same converter that decodes the syncState column below. The
        // WHERE test therefore compares strings produced by one mapping.
        val _tmp: String = __noteTypeConverters.noteSyncStateToString(syncState)
        _stmt.bindText(_argIndex, _tmp)
        // Each call re-resolves the column indexes for its own statement. They are looked up by
        // name, so they do not depend on the table's column order.
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _columnIndexOfLocalKey: Int = getColumnIndexOrThrow(_stmt, "localKey")
        val _columnIndexOfLocalOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "localOwnerUserId")
        val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
        val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
        val _columnIndexOfOnly: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfRemoteStatus: Int = getColumnIndexOrThrow(_stmt, "remoteStatus")
        val _columnIndexOfPendingRemoteStatus: Int = getColumnIndexOrThrow(_stmt, "pendingRemoteStatus")
        val _columnIndexOfSyncedDayKey: Int = getColumnIndexOrThrow(_stmt, "syncedDayKey")
        val _columnIndexOfSyncedOnlyDay: Int = getColumnIndexOrThrow(_stmt, "syncedOnlyDay")
        val _columnIndexOfSyncedTitle: Int = getColumnIndexOrThrow(_stmt, "syncedTitle")
        val _columnIndexOfSyncedText: Int = getColumnIndexOrThrow(_stmt, "syncedText")
        val _columnIndexOfSyncedContentJson: Int = getColumnIndexOrThrow(_stmt, "syncedContentJson")
        val _columnIndexOfSyncedPinned: Int = getColumnIndexOrThrow(_stmt, "syncedPinned")
        val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
        val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
        val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
        val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
        val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
        // Starts empty and stays empty when the owner has no notes in the requested state.
        val _result: MutableList<LocalNoteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LocalNoteEntity
          val _tmpRowId: Long
          _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          val _tmpLocalKey: String
          _tmpLocalKey = _stmt.getText(_columnIndexOfLocalKey)
          val _tmpLocalOwnerUserId: String
          _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
          // Here noteId can be NULL because the filter does not exclude it, so both branches of
          // this check are reachable.
          val _tmpNoteId: String?
          if (_stmt.isNull(_columnIndexOfNoteId)) {
            _tmpNoteId = null
          } else {
            _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
          }
          val _tmpClientKey: String
          _tmpClientKey = _stmt.getText(_columnIndexOfClientKey)
          val _tmpDayKey: String?
          if (_stmt.isNull(_columnIndexOfDayKey)) {
            _tmpDayKey = null
          } else {
            _tmpDayKey = _stmt.getText(_columnIndexOfDayKey)
          }
          // The temporary names are numbered from _tmp_1 because _tmp already holds the bound
          // sync-state string in this method.
          val _tmpOnly: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfOnly).toInt()
          _tmpOnly = _tmp_1 != 0
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpContentJson: String?
          if (_stmt.isNull(_columnIndexOfContentJson)) {
            _tmpContentJson = null
          } else {
            _tmpContentJson = _stmt.getText(_columnIndexOfContentJson)
          }
          val _tmpPinned: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp_2 != 0
          val _tmpRemoteStatus: NoteRemoteStatus
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfRemoteStatus)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfRemoteStatus)
          }
          // An unconvertible remoteStatus aborts the whole result here too, through the error()
          // call, not just the offending row.
          val _tmp_4: NoteRemoteStatus? = __noteTypeConverters.stringToNoteRemoteStatus(_tmp_3)
          if (_tmp_4 == null) {
            error("Expected NON-NULL 'top.role.android.core.model.note.NoteRemoteStatus', but it was NULL.")
          } else {
            _tmpRemoteStatus = _tmp_4
          }
          val _tmpPendingRemoteStatus: NoteRemoteStatus?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfPendingRemoteStatus)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfPendingRemoteStatus)
          }
          // A null pendingRemoteStatus is allowed, just as in the first query.
          _tmpPendingRemoteStatus = __noteTypeConverters.stringToNoteRemoteStatus(_tmp_5)
          val _tmpSyncedDayKey: String?
          if (_stmt.isNull(_columnIndexOfSyncedDayKey)) {
            _tmpSyncedDayKey = null
          } else {
            _tmpSyncedDayKey = _stmt.getText(_columnIndexOfSyncedDayKey)
          }
          val _tmpSyncedOnlyDay: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfSyncedOnlyDay).toInt()
          _tmpSyncedOnlyDay = _tmp_6 != 0
          val _tmpSyncedTitle: String
          _tmpSyncedTitle = _stmt.getText(_columnIndexOfSyncedTitle)
          val _tmpSyncedText: String
          _tmpSyncedText = _stmt.getText(_columnIndexOfSyncedText)
          val _tmpSyncedContentJson: String?
          if (_stmt.isNull(_columnIndexOfSyncedContentJson)) {
            _tmpSyncedContentJson = null
          } else {
            _tmpSyncedContentJson = _stmt.getText(_columnIndexOfSyncedContentJson)
          }
          val _tmpSyncedPinned: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfSyncedPinned).toInt()
          _tmpSyncedPinned = _tmp_7 != 0
          val _tmpRemoteVersion: Long?
          if (_stmt.isNull(_columnIndexOfRemoteVersion)) {
            _tmpRemoteVersion = null
          } else {
            _tmpRemoteVersion = _stmt.getLong(_columnIndexOfRemoteVersion)
          }
          val _tmpRemoteUpdatedAt: Long?
          if (_stmt.isNull(_columnIndexOfRemoteUpdatedAt)) {
            _tmpRemoteUpdatedAt = null
          } else {
            _tmpRemoteUpdatedAt = _stmt.getLong(_columnIndexOfRemoteUpdatedAt)
          }
          val _tmpPendingSnapshotJson: String?
          if (_stmt.isNull(_columnIndexOfPendingSnapshotJson)) {
            _tmpPendingSnapshotJson = null
          } else {
            _tmpPendingSnapshotJson = _stmt.getText(_columnIndexOfPendingSnapshotJson)
          }
          val _tmpConflictSnapshotJson: String?
          if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
            _tmpConflictSnapshotJson = null
          } else {
            _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
          }
          val _tmpLocalUpdatedAt: Long
          _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
          val _tmpSyncState: NoteSyncState
          val _tmp_8: String
          _tmp_8 = _stmt.getText(_columnIndexOfSyncState)
          // By the WHERE clause, the value decoded here is expected to match the syncState
          // argument. It is still read from the row rather than copied from the argument.
          _tmpSyncState = __noteTypeConverters.stringToNoteSyncState(_tmp_8)
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          // Same positional constructor call as in findRemoteBackedNotes. Both calls must be kept
          // in step with LocalNoteEntity.
          _item = LocalNoteEntity(_tmpRowId,_tmpLocalKey,_tmpLocalOwnerUserId,_tmpNoteId,_tmpClientKey,_tmpDayKey,_tmpOnly,_tmpTitle,_tmpText,_tmpContentJson,_tmpPinned,_tmpRemoteStatus,_tmpPendingRemoteStatus,_tmpSyncedDayKey,_tmpSyncedOnlyDay,_tmpSyncedTitle,_tmpSyncedText,_tmpSyncedContentJson,_tmpSyncedPinned,_tmpRemoteVersion,_tmpRemoteUpdatedAt,_tmpPendingSnapshotJson,_tmpConflictSnapshotJson,_tmpLocalUpdatedAt,_tmpSyncState,_tmpLastSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even if the loop or the converter throws, so it is never left
        // open.
        _stmt.close()
      }
    }
  }
}
