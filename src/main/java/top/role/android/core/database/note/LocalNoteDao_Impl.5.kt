/*
 * Exposes two reactive queries over the local_notes table, each limited to one owner user id and
 * to rows whose effective remote status is 'active', newest local edit first; the second query
 * also requires pinned = 1. Both wrap their SQL in Room's createFlow, so the query reruns and a
 * fresh list is emitted whenever local_notes is written through the same RoomDatabase. Each run
 * prepares the statement, binds the owner id, looks up every column index by name, then turns each
 * row field by field into a LocalNoteEntity. Enum columns pass through one NoteTypeConverters
 * instance that both queries share. The statement is closed in a finally block whether mapping
 * finishes or throws.
 */
package top.role.android.core.database.note

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState

/**
 * Implements LocalNoteDao on top of a RoomDatabase handed in by the caller; the class keeps no
 * per-query state, so both flows can be collected at the same time.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class LocalNoteDao_Impl(
  __db: RoomDatabase,
) : LocalNoteDao {
  /**
   * Database that every flow runs against; createFlow uses it both to open connections and to
   * learn when local_notes has changed.
   */
  private val __db: RoomDatabase

  /**
   * Converts the stored status text to the NoteRemoteStatus and NoteSyncState enums while rows are
   * read; one instance serves both queries.
   */
  private val __noteTypeConverters: NoteTypeConverters

  /**
   * The converter is built here directly rather than supplied from outside, which is why
   * getRequiredConverters returns an empty list.
   */
  init {
    this.__db = __db
    this.__noteTypeConverters = NoteTypeConverters()
  }

  /**
   * Returns a cold Flow: nothing runs until it is collected, and each emission is a complete new
   * list, never a change set. An owner with no matching rows gets an empty list, not an error.
   */
  public override fun observeRecentNotes(localOwnerUserId: String): Flow<List<LocalNoteEntity>> {
    // COALESCE lets a pending status override the server one. With pendingRemoteStatus NULL and
    // remoteStatus 'active' the row is kept; with any non-null pendingRemoteStatus other than
    // 'active' the row is hidden even though remoteStatus is 'active'. If both are NULL, COALESCE
    // yields NULL, the comparison is not true, and the row is dropped.
    val _sql: String = """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = ?
          AND COALESCE(
              pendingRemoteStatus,
              remoteStatus
          ) = 'active'
        ORDER BY localUpdatedAt DESC
        """
    // The false argument means the block does not run inside a read transaction;
    // arrayOf("local_notes") names the only table whose invalidation makes the query run again.
    return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Every exit path, including the error thrown for an unmappable status, reaches the finally
      // block that closes the statement.
      try {
        // SQLite bind positions start at 1, so the single placeholder in the WHERE clause is
        // position 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        // Indexes are resolved by name once per run, before stepping, so column order in SELECT *
        // does not matter; a missing column throws here, before any row is read.
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _columnIndexOfLocalKey: Int = getColumnIndexOrThrow(_stmt, "localKey")
        val _columnIndexOfLocalOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "localOwnerUserId")
        // The entity's remote note id is read from the column named noteId, not from a column
        // named after the field.
        val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
        val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
        val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfRemoteStatus: Int = getColumnIndexOrThrow(_stmt, "remoteStatus")
        val _columnIndexOfPendingRemoteStatus: Int = getColumnIndexOrThrow(_stmt,
            "pendingRemoteStatus")
        val _columnIndexOfSyncedDayKey: Int = getColumnIndexOrThrow(_stmt, "syncedDayKey")
        val _columnIndexOfSyncedOnlyDay: Int = getColumnIndexOrThrow(_stmt, "syncedOnlyDay")
        val _columnIndexOfSyncedTitle: Int = getColumnIndexOrThrow(_stmt, "syncedTitle")
        val _columnIndexOfSyncedText: Int = getColumnIndexOrThrow(_stmt, "syncedText")
        val _columnIndexOfSyncedContentJson: Int = getColumnIndexOrThrow(_stmt, "syncedContentJson")
        val _columnIndexOfSyncedPinned: Int = getColumnIndexOrThrow(_stmt, "syncedPinned")
        val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
        val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
        val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt,
            "pendingSnapshotJson")
        val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt,
            "conflictSnapshotJson")
        val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
        // Rows are appended in the order the cursor returns them, which keeps the ORDER BY
        // localUpdatedAt DESC order in the emitted list.
        val _result: MutableList<LocalNoteEntity> = mutableListOf()
        // step() returns false once no rows are left, so an empty result skips the loop and an
        // empty list is returned.
        while (_stmt.step()) {
          val _item: LocalNoteEntity
          val _tmpRowId: Long
          _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          val _tmpLocalKey: String
          _tmpLocalKey = _stmt.getText(_columnIndexOfLocalKey)
          val _tmpLocalOwnerUserId: String
          _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
          val _tmpRemoteNoteId: String?
          if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
            _tmpRemoteNoteId = null
          } else {
            _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
          }
          val _tmpClientKey: String
          _tmpClientKey = _stmt.getText(_columnIndexOfClientKey)
          val _tmpDayKey: String?
          if (_stmt.isNull(_columnIndexOfDayKey)) {
            _tmpDayKey = null
          } else {
            _tmpDayKey = _stmt.getText(_columnIndexOfDayKey)
          }
          val _tmpOnlyDay: Boolean
          val _tmp: Int
          // Booleans are stored as integers, and any nonzero value counts as true: 1 gives true, 0
          // gives false.
          _tmp = _stmt.getLong(_columnIndexOfOnlyDay).toInt()
          _tmpOnlyDay = _tmp != 0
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
          val _tmpRemoteStatus: NoteRemoteStatus
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfRemoteStatus)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfRemoteStatus)
          }
          val _tmp_3: NoteRemoteStatus?
          _tmp_3 = __noteTypeConverters.stringToNoteRemoteStatus(_tmp_2)
          // remoteStatus is required on the entity, so a row whose stored value converts to null
          // stops the whole read with an IllegalStateException, and no list is emitted for that
          // run.
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'top.role.android.core.model.note.NoteRemoteStatus', but it was NULL.")
          } else {
            _tmpRemoteStatus = _tmp_3
          }
          val _tmpPendingRemoteStatus: NoteRemoteStatus?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfPendingRemoteStatus)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfPendingRemoteStatus)
          }
          // pendingRemoteStatus, unlike remoteStatus, may stay null after conversion; it is the
          // same value the SQL COALESCE checks first.
          _tmpPendingRemoteStatus = __noteTypeConverters.stringToNoteRemoteStatus(_tmp_4)
          val _tmpSyncedDayKey: String?
          if (_stmt.isNull(_columnIndexOfSyncedDayKey)) {
            _tmpSyncedDayKey = null
          } else {
            _tmpSyncedDayKey = _stmt.getText(_columnIndexOfSyncedDayKey)
          }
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
          val _tmp_7: String
          _tmp_7 = _stmt.getText(_columnIndexOfSyncState)
          // syncState is read without a null check and passed straight to the converter, whose
          // result goes into a non-null field.
          _tmpSyncState = __noteTypeConverters.stringToNoteSyncState(_tmp_7)
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          // Arguments are positional and must follow the order of LocalNoteEntity's constructor
          // parameters; if fields are added or reordered there, this call must change to match, or
          // values of the same type will quietly swap.
          _item =
              LocalNoteEntity(_tmpRowId,_tmpLocalKey,_tmpLocalOwnerUserId,_tmpRemoteNoteId,_tmpClientKey,_tmpDayKey,_tmpOnlyDay,_tmpTitle,_tmpText,_tmpContentJson,_tmpPinned,_tmpRemoteStatus,_tmpPendingRemoteStatus,_tmpSyncedDayKey,_tmpSyncedOnlyDay,_tmpSyncedTitle,_tmpSyncedText,_tmpSyncedContentJson,_tmpSyncedPinned,_tmpRemoteVersion,_tmpRemoteUpdatedAt,_tmpPendingSnapshotJson,_tmpConflictSnapshotJson,_tmpLocalUpdatedAt,_tmpSyncState,_tmpLastSyncError)
          _result.add(_item)
        }
        // The block's last expression is the value the flow emits for this run.
        _result
      } finally {
        // Closing here frees the prepared statement after every run; the next invalidation
        // prepares it again.
        _stmt.close()
      }
    }
  }

  /**
   * Works like observeRecentNotes with one more filter, so a note that is pinned but whose
   * effective status is not 'active' never shows up here.
   */
  public override fun observePinnedNotes(localOwnerUserId: String): Flow<List<LocalNoteEntity>> {
    // pinned = 1 matches only the stored value 1, while the row mapping below treats any nonzero
    // value as true; a row holding 2 would be read as pinned but skipped by this query.
    val _sql: String = """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = ?
          AND COALESCE(
              pendingRemoteStatus,
              remoteStatus
          ) = 'active'
          AND pinned = 1
        ORDER BY localUpdatedAt DESC
        """
    // Watches the same table as observeRecentNotes, so one write to local_notes makes both flows
    // run again.
    return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _columnIndexOfLocalKey: Int = getColumnIndexOrThrow(_stmt, "localKey")
        val _columnIndexOfLocalOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "localOwnerUserId")
        // As in the other query, the entity's remote note id comes from the noteId column.
        val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
        val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
        val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfRemoteStatus: Int = getColumnIndexOrThrow(_stmt, "remoteStatus")
        val _columnIndexOfPendingRemoteStatus: Int = getColumnIndexOrThrow(_stmt,
            "pendingRemoteStatus")
        val _columnIndexOfSyncedDayKey: Int = getColumnIndexOrThrow(_stmt, "syncedDayKey")
        val _columnIndexOfSyncedOnlyDay: Int = getColumnIndexOrThrow(_stmt, "syncedOnlyDay")
        val _columnIndexOfSyncedTitle: Int = getColumnIndexOrThrow(_stmt, "syncedTitle")
        val _columnIndexOfSyncedText: Int = getColumnIndexOrThrow(_stmt, "syncedText")
        val _columnIndexOfSyncedContentJson: Int = getColumnIndexOrThrow(_stmt, "syncedContentJson")
        val _columnIndexOfSyncedPinned: Int = getColumnIndexOrThrow(_stmt, "syncedPinned")
        val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
        val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
        val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt,
            "pendingSnapshotJson")
        val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt,
            "conflictSnapshotJson")
        val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
        val _result: MutableList<LocalNoteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LocalNoteEntity
          val _tmpRowId: Long
          _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          val _tmpLocalKey: String
          _tmpLocalKey = _stmt.getText(_columnIndexOfLocalKey)
          val _tmpLocalOwnerUserId: String
          _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
          val _tmpRemoteNoteId: String?
          if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
            _tmpRemoteNoteId = null
          } else {
            _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
          }
          val _tmpClientKey: String
          _tmpClientKey = _stmt.getText(_columnIndexOfClientKey)
          val _tmpDayKey: String?
          if (_stmt.isNull(_columnIndexOfDayKey)) {
            _tmpDayKey = null
          } else {
            _tmpDayKey = _stmt.getText(_columnIndexOfDayKey)
          }
          val _tmpOnlyDay: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfOnlyDay).toInt()
          _tmpOnlyDay = _tmp != 0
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
          // Every row here passed pinned = 1 in SQL, so this value is true for every item this
          // query returns.
          _tmpPinned = _tmp_1 != 0
          val _tmpRemoteStatus: NoteRemoteStatus
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfRemoteStatus)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfRemoteStatus)
          }
          val _tmp_3: NoteRemoteStatus?
          _tmp_3 = __noteTypeConverters.stringToNoteRemoteStatus(_tmp_2)
          // Same rule as in observeRecentNotes: a null conversion result for remoteStatus aborts
          // the run instead of skipping the row.
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'top.role.android.core.model.note.NoteRemoteStatus', but it was NULL.")
          } else {
            _tmpRemoteStatus = _tmp_3
          }
          val _tmpPendingRemoteStatus: NoteRemoteStatus?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfPendingRemoteStatus)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfPendingRemoteStatus)
          }
          // Null is allowed here; when set, it is the value that made this row pass the 'active'
          // filter.
          _tmpPendingRemoteStatus = __noteTypeConverters.stringToNoteRemoteStatus(_tmp_4)
          val _tmpSyncedDayKey: String?
          if (_stmt.isNull(_columnIndexOfSyncedDayKey)) {
            _tmpSyncedDayKey = null
          } else {
            _tmpSyncedDayKey = _stmt.getText(_columnIndexOfSyncedDayKey)
          }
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
          val _tmp_7: String
          _tmp_7 = _stmt.getText(_columnIndexOfSyncState)
          // The sync state goes through the same shared converter instance as the two remote
          // status columns.
          _tmpSyncState = __noteTypeConverters.stringToNoteSyncState(_tmp_7)
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          // Same positional constructor call as in observeRecentNotes; both calls must be kept in
          // step with LocalNoteEntity.
          _item =
              LocalNoteEntity(_tmpRowId,_tmpLocalKey,_tmpLocalOwnerUserId,_tmpRemoteNoteId,_tmpClientKey,_tmpDayKey,_tmpOnlyDay,_tmpTitle,_tmpText,_tmpContentJson,_tmpPinned,_tmpRemoteStatus,_tmpPendingRemoteStatus,_tmpSyncedDayKey,_tmpSyncedOnlyDay,_tmpSyncedTitle,_tmpSyncedText,_tmpSyncedContentJson,_tmpSyncedPinned,_tmpRemoteVersion,_tmpRemoteUpdatedAt,_tmpPendingSnapshotJson,_tmpConflictSnapshotJson,_tmpLocalUpdatedAt,_tmpSyncState,_tmpLastSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        // Ensures the statement is released even when the converter throws partway through the
        // rows.
        _stmt.close()
      }
    }
  }

  /**
   * Tells the database builder which type converters this DAO expects to receive from outside.
   */
  public companion object {
    /**
     * Empty because NoteTypeConverters is created in the constructor, so nothing has to be
     * registered for this DAO.
     */
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
