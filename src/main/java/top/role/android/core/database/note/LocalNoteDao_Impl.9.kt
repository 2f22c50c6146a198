/*
 * Reads and reassigns rows of the local_notes table that belong to a guest owner and have never
 * reached the server, meaning both noteId and remoteVersion are NULL. Two methods return Flows
 * that rerun their query whenever local_notes changes: one emits the full rows newest first, the
 * other emits only their count. findClaimableNotes reads the same rows once, oldest first, and
 * transferGuestNote moves one of them to an account owner under a new localKey. Every row read
 * maps columns by name and decodes enum strings through one shared NoteTypeConverters instance.
 * The update repeats the read's filter, so a row that gains a noteId or remoteVersion between the
 * read and the transfer is left alone and the transfer returns 0.
 */
package top.role.android.core.database.note

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState
import kotlin.reflect.KClass

/**
 * Takes the database every query runs against. All state is set once in init and never reassigned,
 * so the methods share only the database and the converter.
 */
internal class LocalNoteDao_Impl(__db: RoomDatabase) : LocalNoteDao {
  private val __db: RoomDatabase

  /**
   * Decodes the remoteStatus, pendingRemoteStatus and syncState text columns into their enum types
   * for every row that any query here reads.
   */
  private val __noteTypeConverters: NoteTypeConverters

  init {
    this.__db = __db
    // One converter per DAO instance, built here. It is not looked up from the database, which is
    // why getRequiredConverters lists nothing.
    this.__noteTypeConverters = NoteTypeConverters()
  }

  /**
   * Emits the guest's unsynced notes, most recently edited first, and emits again each time
   * local_notes is written. The result is an empty list, not null, when the guest has no such
   * notes.
   */
  override fun observeUnclaimedNotes(guestLocalOwnerId: String): Flow<List<LocalNoteEntity>> {
    // A row counts as unclaimed only while all three conditions hold. Setting either noteId or
    // remoteVersion drops it from this list and from the count below.
    val _sql: String = """
        SELECT *
        FROM local_notes
        WHERE localOwnerUserId = ?
          AND noteId IS NULL
          AND remoteVersion IS NULL
        ORDER BY localUpdatedAt DESC
        """.trimIndent()
    // The false argument means the query does not run in a transaction. The table array is what
    // triggers a rerun, so a write to any other table leaves the Flow silent.
    return createFlow(this.__db, false, arrayOf("local_notes")) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when a column lookup or a converter throws
      // partway through the rows.
      try {
        var _argIndex: Int = 1
        // SQLite placeholders are numbered from 1, so the single ? in the WHERE clause is index 1.
        _stmt.bindText(_argIndex, guestLocalOwnerId)
        // Column positions are resolved by name once before stepping, so the order of columns in
        // SELECT * does not matter. A column missing from the table makes this throw before any
        // row is read.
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
        val _columnIndexOfSyncedDayKey: Int = getColumnIndexOrThrow(_stmt,
            "syncedDayKey")
        val _columnIndexOfSyncedOnlyDay: Int = getColumnIndexOrThrow(_stmt,
            "syncedOnlyDay")
        val _columnIndexOfSyncedTitle: Int = getColumnIndexOrThrow(_stmt,
            "syncedTitle")
        val _columnIndexOfSyncedText: Int = getColumnIndexOrThrow(_stmt,
            "syncedText")
        val _columnIndexOfSyncedContentJson: Int = getColumnIndexOrThrow(_stmt,
            "syncedContentJson")
        val _columnIndexOfSyncedPinned: Int = getColumnIndexOrThrow(_stmt,
            "syncedPinned")
        val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt,
            "remoteVersion")
        val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt,
            "remoteUpdatedAt")
        val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt,
            "pendingSnapshotJson")
        val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt,
            "conflictSnapshotJson")
        val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt,
            "localUpdatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt,
            "lastSyncError")
        val _result: MutableList<LocalNoteEntity> = mutableListOf()
        // step returns true once per result row and false after the last, so an empty result skips
        // the loop entirely.
        while (_stmt.step()) {
          val _item: LocalNoteEntity
          val _tmpRowId: Long
          _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          val _tmpLocalKey: String
          // Columns read with getText and no isNull check are treated as required. The entity
          // expects these as non-null strings.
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
          // Booleans are stored as integers: 0 becomes false and any other value, such as 1,
          // becomes true.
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
          // Both a NULL column and a string the converter maps to null end in error(). That throws
          // IllegalStateException and stops the whole query for this emission.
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
          // Unlike remoteStatus, pendingRemoteStatus may stay null. The converter's result is
          // taken as is, even for a NULL column.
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
            // Always null under this query's filter. The read is kept so the entity is fully
            // populated.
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
          // syncState is read as required text, and the converter's result is stored directly as a
          // non-null NoteSyncState.
          _tmpSyncState = __noteTypeConverters.stringToNoteSyncState(_tmp_7)
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          // Arguments are passed by name, so the constructor's parameter order does not have to
          // match the column reads.
          _item =
              LocalNoteEntity(rowId = _tmpRowId,localKey = _tmpLocalKey,localOwnerUserId = _tmpLocalOwnerUserId,noteId = _tmpNoteId,clientKey = _tmpClientKey,dayKey = _tmpDayKey,onlyDay = _tmpOnlyDay,title = _tmpTitle,text = _tmpText,contentJson = _tmpContentJson,pinned = _tmpPinned,remoteStatus = _tmpRemoteStatus,pendingRemoteStatus = _tmpPendingRemoteStatus,syncedDayKey = _tmpSyncedDayKey,syncedOnlyDay = _tmpSyncedOnlyDay,syncedTitle = _tmpSyncedTitle,syncedText = _tmpSyncedText,syncedContentJson = _tmpSyncedContentJson,syncedPinned = _tmpSyncedPinned,remoteVersion = _tmpRemoteVersion,remoteUpdatedAt = _tmpRemoteUpdatedAt,pendingSnapshotJson =
                  _tmpPendingSnapshotJson,conflictSnapshotJson = _tmpConflictSnapshotJson,localUpdatedAt = _tmpLocalUpdatedAt,syncState = _tmpSyncState,lastSyncError = _tmpLastSyncError)
          _result.add(_item)
        }
        // The list is the lambda's value, and createFlow emits it as the next Flow item.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits how many unclaimed guest notes exist, using the same filter as observeUnclaimedNotes,
   * and re-emits on every write to local_notes.
   */
  override fun observeUnclaimedNoteCount(guestLocalOwnerId: String): Flow<Int> {
    val _sql: String = """
        SELECT COUNT(*)
        FROM local_notes
        WHERE localOwnerUserId = ?
          AND noteId IS NULL
          AND remoteVersion IS NULL
        """.trimIndent()
    return createFlow(this.__db, false, arrayOf("local_notes")) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, guestLocalOwnerId)
        val _result: Int
        // COUNT(*) always yields exactly one row, so the else branch returning 0 is only a
        // fallback.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a one-time snapshot of the guest's unclaimed notes, oldest edit first, unlike the
   * descending order in observeUnclaimedNotes. A later write does not update the returned list.
   */
  override suspend fun findClaimableNotes(guestLocalOwnerId: String): List<LocalNoteEntity> {
    val _sql: String = """
        SELECT *
        FROM local_notes
        WHERE localOwnerUserId = ?
          AND noteId IS NULL
          AND remoteVersion IS NULL
        ORDER BY localUpdatedAt ASC
        """.trimIndent()
    // The arguments are read-only true and in-transaction false. The query runs on a reader
    // connection and suspends rather than blocking the caller.
    return performSuspending(this.__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, guestLocalOwnerId)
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
        val _columnIndexOfSyncedDayKey: Int = getColumnIndexOrThrow(_stmt,
            "syncedDayKey")
        val _columnIndexOfSyncedOnlyDay: Int = getColumnIndexOrThrow(_stmt,
            "syncedOnlyDay")
        val _columnIndexOfSyncedTitle: Int = getColumnIndexOrThrow(_stmt,
            "syncedTitle")
        val _columnIndexOfSyncedText: Int = getColumnIndexOrThrow(_stmt,
            "syncedText")
        val _columnIndexOfSyncedContentJson: Int = getColumnIndexOrThrow(_stmt,
            "syncedContentJson")
        val _columnIndexOfSyncedPinned: Int = getColumnIndexOrThrow(_stmt,
            "syncedPinned")
        val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt,
            "remoteVersion")
        val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt,
            "remoteUpdatedAt")
        val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt,
            "pendingSnapshotJson")
        val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt,
            "conflictSnapshotJson")
        val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt,
            "localUpdatedAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt,
            "lastSyncError")
        val _result: MutableList<LocalNoteEntity> = mutableListOf()
        // This row mapping must stay identical to the one in observeUnclaimedNotes. A new or
        // renamed column needs the same change in both loops.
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
          // A row with a NULL or undecodable remoteStatus makes the whole call throw instead of
          // returning a partial list.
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
              LocalNoteEntity(rowId = _tmpRowId,localKey = _tmpLocalKey,localOwnerUserId = _tmpLocalOwnerUserId,noteId = _tmpNoteId,clientKey = _tmpClientKey,dayKey = _tmpDayKey,onlyDay = _tmpOnlyDay,title = _tmpTitle,text = _tmpText,contentJson = _tmpContentJson,pinned = _tmpPinned,remoteStatus = _tmpRemoteStatus,pendingRemoteStatus = _tmpPendingRemoteStatus,syncedDayKey = _tmpSyncedDayKey,syncedOnlyDay = _tmpSyncedOnlyDay,syncedTitle = _tmpSyncedTitle,syncedText = _tmpSyncedText,syncedContentJson = _tmpSyncedContentJson,syncedPinned = _tmpSyncedPinned,remoteVersion = _tmpRemoteVersion,remoteUpdatedAt = _tmpRemoteUpdatedAt,pendingSnapshotJson =
                  _tmpPendingSnapshotJson,conflictSnapshotJson = _tmpConflictSnapshotJson,localUpdatedAt = _tmpLocalUpdatedAt,syncState = _tmpSyncState,lastSyncError = _tmpLastSyncError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves one guest note to accountUserId and renames its localKey from oldLocalKey to newLocalKey
   * in a single UPDATE. Returns how many rows changed: 0 when no matching unclaimed row exists.
   */
  override suspend fun transferGuestNote(
    guestLocalOwnerId: String,
    accountUserId: String,
    oldLocalKey: String,
    newLocalKey: String,
  ): Int {
    // The WHERE clause repeats the unclaimed filter. A row that was synced or claimed since it was
    // read is skipped rather than reassigned.
    val _sql: String = """
        UPDATE local_notes
        SET localOwnerUserId = ?,
            localKey = ?
        WHERE localOwnerUserId = ?
          AND localKey = ?
          AND noteId IS NULL
          AND remoteVersion IS NULL
        """.trimIndent()
    // The arguments are read-only false and in-transaction true. The write runs on the writer
    // connection inside a transaction, and it invalidates local_notes, so both Flows above rerun.
    return performSuspending(this.__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Parameters follow their textual order in the SQL: the two SET values first (1
        // accountUserId, 2 newLocalKey), then the two WHERE values (3 guestLocalOwnerId, 4
        // oldLocalKey). Swapping a pair would match or write the wrong owner or key.
        _stmt.bindText(_argIndex, accountUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, newLocalKey)
        _argIndex = 3
        _stmt.bindText(_argIndex, guestLocalOwnerId)
        _argIndex = 4
        _stmt.bindText(_argIndex, oldLocalKey)
        // One step executes the UPDATE. It yields no rows, so its return value is ignored.
        _stmt.step()
        // Reads SQLite's changed-row count for this connection right after the UPDATE. For
        // example, one matching unclaimed row gives 1, and an already claimed row gives 0.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns no converter classes, because the only converter used here is built in init.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
