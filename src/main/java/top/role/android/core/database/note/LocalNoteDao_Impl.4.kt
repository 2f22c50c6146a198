/*
 * Reads note rows from the local_notes table for one owner and exposes them as flows that re-run
 * whenever that table changes. Each method builds a fixed SQL string and hands a query block to
 * createFlow along with the table name. Inside the block it binds the owner and day arguments,
 * resolves every column by name, steps through the rows and maps each one into a LocalNoteEntity.
 * Integer flags become booleans, and status strings become enums through one shared converter
 * instance. All three queries keep only rows whose effective status equals 'active': the pending
 * status when it is set, otherwise the remote status.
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
 * Implements LocalNoteDao over the RoomDatabase passed in. Every flow observes that database and
 * prepares its statements on connections drawn from it.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class LocalNoteDao_Impl(
  __db: RoomDatabase,
) : LocalNoteDao {
  /**
   * Held for the object's lifetime and passed to each createFlow call. No method here opens or
   * closes it.
   */
  private val __db: RoomDatabase = __db

  /**
   * One converter instance shared by every query and every row mapping. It turns the stored
   * remoteStatus, pendingRemoteStatus and syncState text into NoteRemoteStatus and NoteSyncState
   * values.
   */
  private val __noteTypeConverters: NoteTypeConverters = NoteTypeConverters()

  /**
   * Emits the most recently updated active day-only note (onlyDay = 1) for the owner on dayKey, or
   * null when none matches. A row whose dayKey is NULL never matches, because equality with NULL
   * is not true in SQL. When two rows share the greatest localUpdatedAt, SQLite decides which one
   * is returned.
   */
  public override fun observeDayOnlyNote(localOwnerUserId: String, dayKey: String):
      Flow<LocalNoteEntity?> {
    // trimMargin strips everything up to each '|' and drops the blank first and last lines, which
    // changes only whitespace. COALESCE takes pendingRemoteStatus when it is non-null. So a
    // pending status other than 'active' hides the row even when remoteStatus is 'active', and a
    // null pending status with remoteStatus 'active' keeps it.
    val _sql: String = """
        |
        |        SELECT * FROM local_notes
        |        WHERE localOwnerUserId = ?
        |          AND onlyDay = 1
        |          AND dayKey = ?
        |          AND COALESCE(
        |              pendingRemoteStatus,
        |              remoteStatus
        |          ) = 'active'
        |        ORDER BY localUpdatedAt DESC
        |        LIMIT 1
        |        
        """.trimMargin()
    // The false flag runs the block outside a transaction. Listing local_notes makes the flow
    // re-run the whole query and emit a fresh result after any write that invalidates that table.
    return createFlow(__db, false, arrayOf("local_notes"), {
      // The block receives a connection on each run and prepares a new statement on it, so no
      // statement is shared between runs.
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // try/finally closes the prepared statement even when binding, column lookup or row mapping
      // throws, for instance on a NULL remoteStatus.
      try {
        // SQLite parameters are numbered from 1 in the order the question marks appear, so index 1
        // is the owner id and index 2 the day key.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, dayKey)
        // Columns are looked up by name, so the mapping does not depend on the column order that
        // SELECT * returns. A column absent from the result throws before any row is read.
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _columnIndexOfLocalKey: Int = getColumnIndexOrThrow(_stmt, "localKey")
        val _columnIndexOfLocalOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "localOwnerUserId")
        val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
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
        // step() returns true only when a row is available. With LIMIT 1 at most one row is read,
        // and the no-row case yields null instead of an exception.
        val _result: LocalNoteEntity?
        if (_stmt.step()) {
          val _tmpRowId: Long
          _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          val _tmpLocalKey: String
          _tmpLocalKey = _stmt.getText(_columnIndexOfLocalKey)
          val _tmpLocalOwnerUserId: String
          _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
          // Nullable columns are checked with isNull first, so a SQL NULL becomes a Kotlin null
          // instead of being read through getText or getLong.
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
          val _tmpOnlyDay: Boolean
          val _tmp: Int
          // Flags are stored as integers: 0 maps to false and any nonzero value maps to true, so a
          // stored 1 or 2 both read as true.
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
          // The converter's result is nullable, but remoteStatus is non-null in LocalNoteEntity. A
          // null result therefore makes error() throw IllegalStateException, and the flow ends
          // with that exception instead of emitting a row.
          val _tmp_3: NoteRemoteStatus? = __noteTypeConverters.stringToNoteRemoteStatus(_tmp_2)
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
          // pendingRemoteStatus is nullable in the entity, so the converter's result, including
          // null, is stored without a check. A NULL in this column is what lets the SQL COALESCE
          // fall back to remoteStatus.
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
          // syncState is read as text and converted with the same shared converter. Its result is
          // assigned directly to the non-null NoteSyncState field.
          _tmpSyncState = __noteTypeConverters.stringToNoteSyncState(_tmp_7)
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          // Arguments are passed by position, so their order must match the LocalNoteEntity
          // constructor exactly. Reordering the constructor without updating this call would swap
          // fields of the same type, such as title and text, without any compile error.
          _result =
              LocalNoteEntity(_tmpRowId,_tmpLocalKey,_tmpLocalOwnerUserId,_tmpNoteId,_tmpClientKey,_tmpDayKey,_tmpOnlyDay,_tmpTitle,_tmpText,_tmpContentJson,_tmpPinned,_tmpRemoteStatus,_tmpPendingRemoteStatus,_tmpSyncedDayKey,_tmpSyncedOnlyDay,_tmpSyncedTitle,_tmpSyncedText,_tmpSyncedContentJson,_tmpSyncedPinned,_tmpRemoteVersion,_tmpRemoteUpdatedAt,_tmpPendingSnapshotJson,_tmpConflictSnapshotJson,_tmpLocalUpdatedAt,_tmpSyncState,_tmpLastSyncError)
        } else {
          _result = null
        }
        // The last expression of the block is its value, so this entity or null is what the flow
        // emits for this run.
        _result
      } finally {
        // The close runs after _result has been computed as the block's value. The result is
        // therefore still returned while the statement is released on every path.
        _stmt.close()
      }
    })
  }

  /**
   * Emits every active note of the owner whose dayKey falls in the half-open range from
   * startDayKey (inclusive) to endDayKeyExclusive (exclusive). Notes are ordered pinned first,
   * then by most recent localUpdatedAt. An empty range or no matches emits an empty list.
   */
  public override fun observeMonthNotesForDayHome(
    localOwnerUserId: String,
    startDayKey: String,
    endDayKeyExclusive: String,
  ): Flow<List<LocalNoteEntity>> {
    // The range compares text, so day keys must sort as text in the same order as days. With start
    // "k1" and end "k3", keys "k1" and "k2" match and "k3" does not. A NULL dayKey fails both
    // comparisons and is never returned. pinned DESC places 1 before 0.
    val _sql: String = """
        |
        |        SELECT * FROM local_notes
        |        WHERE localOwnerUserId = ?
        |          AND dayKey >= ?
        |          AND dayKey < ?
        |          AND COALESCE(
        |              pendingRemoteStatus,
        |              remoteStatus
        |          ) = 'active'
        |        ORDER BY pinned DESC, localUpdatedAt DESC
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("local_notes"), {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Three parameters are bound in order: owner id, range start, range end.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, startDayKey)
        _argIndex = 3
        _stmt.bindText(_argIndex, endDayKeyExclusive)
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _columnIndexOfLocalKey: Int = getColumnIndexOrThrow(_stmt, "localKey")
        val _columnIndexOfLocalOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "localOwnerUserId")
        val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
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
        // A new list is built on every run, starting empty and gaining one entity per row.
        val _result: MutableList<LocalNoteEntity> = mutableListOf()
        // Unlike the single-note query, every matching row is read. The size of the emitted list
        // is bounded only by how many notes fall in the range.
        while (_stmt.step()) {
          val _item: LocalNoteEntity
          val _tmpRowId: Long
          _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          val _tmpLocalKey: String
          _tmpLocalKey = _stmt.getText(_columnIndexOfLocalKey)
          val _tmpLocalOwnerUserId: String
          _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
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
          _tmpPinned = _tmp_1 != 0
          val _tmpRemoteStatus: NoteRemoteStatus
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfRemoteStatus)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfRemoteStatus)
          }
          // The non-null rule from the single-note query applies here too. One row with a null
          // status fails the whole list, not just that row.
          val _tmp_3: NoteRemoteStatus? = __noteTypeConverters.stringToNoteRemoteStatus(_tmp_2)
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
          _tmpSyncState = __noteTypeConverters.stringToNoteSyncState(_tmp_7)
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          _item =
              LocalNoteEntity(_tmpRowId,_tmpLocalKey,_tmpLocalOwnerUserId,_tmpNoteId,_tmpClientKey,_tmpDayKey,_tmpOnlyDay,_tmpTitle,_tmpText,_tmpContentJson,_tmpPinned,_tmpRemoteStatus,_tmpPendingRemoteStatus,_tmpSyncedDayKey,_tmpSyncedOnlyDay,_tmpSyncedTitle,_tmpSyncedText,_tmpSyncedContentJson,_tmpSyncedPinned,_tmpRemoteVersion,_tmpRemoteUpdatedAt,_tmpPendingSnapshotJson,_tmpConflictSnapshotJson,_tmpLocalUpdatedAt,_tmpSyncState,_tmpLastSyncError)
          // Rows are appended in the order they are stepped, so the emitted list keeps the
          // pinned-then-newest order from the SQL.
          _result.add(_item)
        }
        // The list, possibly empty, is the value emitted for this run.
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Emits the owner's active notes whose dayKey equals dayKey exactly. Day-only notes (onlyDay 1)
   * come first, then newest localUpdatedAt first. Unlike observeDayOnlyNote, it returns every
   * match, whether or not the note is day-only.
   */
  public override fun observeNotesForDay(localOwnerUserId: String, dayKey: String):
      Flow<List<LocalNoteEntity>> {
    // onlyDay DESC sorts 1 before 0. A day holding one day-only note and two other notes therefore
    // lists the day-only note first, followed by the other two from newest to oldest.
    val _sql: String = """
        |
        |        SELECT * FROM local_notes
        |        WHERE localOwnerUserId = ?
        |          AND dayKey = ?
        |          AND COALESCE(
        |              pendingRemoteStatus,
        |              remoteStatus
        |          ) = 'active'
        |        ORDER BY onlyDay DESC, localUpdatedAt DESC
        |        
        """.trimMargin()
    // Uses the same table invalidation as the other flows. Each run hands the SQL, both arguments,
    // this DAO instance and the connection to observeNotesForDayLambda11, and its return value is
    // what the flow emits.
    return createFlow(__db, false, arrayOf("local_notes"), {
        _connection -> observeNotesForDayLambda11(_sql, localOwnerUserId, dayKey, this@LocalNoteDao_Impl,
        _connection) })
  }
}
