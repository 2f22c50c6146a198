/*
 * Stores and loads LocalNoteEntity rows of the local_notes table for LocalNoteDao through Room's
 * SQLiteStatement API. The constructor keeps the RoomDatabase and builds one upsert adapter. That
 * adapter pairs an INSERT of 25 columns with an UPDATE of the same columns keyed on rowId, and
 * both bind the entity in one fixed column order, sending the enum types through a shared
 * NoteTypeConverters. upsert runs the adapter on a writable connection inside a transaction. The
 * three lookups each run a read-only SELECT filtered by owner and one key, rebuild at most one row
 * field by field, and return null when nothing matches.
 */
package top.role.android.core.database.note

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState

/**
 * Implements LocalNoteDao on the given RoomDatabase; every method opens its connection through
 * performSuspending, so callers only need a coroutine, and all methods share the converter
 * instance and the adapter built in init.
 */
public class LocalNoteDao_Impl(
  __db: RoomDatabase,
) : LocalNoteDao {
  /**
   * Database handle passed to performSuspending by every method; it supplies the connection and,
   * for upsert, the transaction.
   */
  private val __db: RoomDatabase

  /**
   * Holds both halves of the upsert: the insert adapter is tried first and the update adapter is
   * used when the insert hits a uniqueness conflict, which is how Room's EntityUpsertAdapter
   * works.
   */
  private val __upsertAdapterOfLocalNoteEntity: EntityUpsertAdapter<LocalNoteEntity>

  /**
   * One converter instance serves both the bind code that writes NoteRemoteStatus and
   * NoteSyncState as text and the read code that turns that text back into enums, so the two
   * directions must stay inverse of each other.
   */
  private val __noteTypeConverters: NoteTypeConverters = NoteTypeConverters()
  init {
    this.__db = __db
    // The first object passed here is the insert half and the second the update half; the adapter
    // is built once and reused for every upsert call.
    this.__upsertAdapterOfLocalNoteEntity = EntityUpsertAdapter<LocalNoteEntity>(object : EntityInsertAdapter<LocalNoteEntity>() {
      // The column list fixes placeholder positions 1 to 25 that bind relies on; for example,
      // title is the 7th column, so it is bound at index 7. rowId is not listed, so a newly
      // inserted row gets its rowId from the table and not from the entity. Adding or reordering a
      // column means changing this list and every index in bind together.
      protected override fun createQuery(): String = "INSERT INTO `local_notes` (`localKey`,`localOwnerUserId`,`noteId`,`clientKey`,`dayKey`,`onlyDay`,`title`,`text`,`contentJson`,`pinned`,`remoteStatus`,`pendingRemoteStatus`,`syncedDayKey`,`syncedOnlyDay`,`syncedTitle`,`syncedText`,`syncedContentJson`,`syncedPinned`,`remoteVersion`,`remoteUpdatedAt`,`pendingSnapshotJson`,`conflictSnapshotJson`,`localUpdatedAt`,`syncState`,`lastSyncError`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Writes each field at its position; nullable fields go through an explicit null check and
      // bindNull, because the text and long binders take non-null values, and booleans are stored
      // as integers.
      protected override fun bind(statement: SQLiteStatement, entity: LocalNoteEntity) {
        statement.bindText(1, entity.localKey)
        statement.bindText(2, entity.localOwnerUserId)
        // noteId may be null, so a row can be stored before it has a noteId; such a row holds NULL
        // in this column.
        val _tmpNoteId: String? = entity.noteId
        if (_tmpNoteId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpNoteId)
        }
        statement.bindText(4, entity.clientKey)
        val _tmpDayKey: String? = entity.dayKey
        if (_tmpDayKey == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDayKey)
        }
        // Booleans become 1 or 0, e.g. onlyDay = true is stored as 1; the readers below treat any
        // non-zero value as true.
        val _tmp: Int = if (entity.onlyDay) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindText(7, entity.title)
        statement.bindText(8, entity.text)
        val _tmpContentJson: String? = entity.contentJson
        if (_tmpContentJson == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpContentJson)
        }
        val _tmp_1: Int = if (entity.pinned) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        // remoteStatus is stored as the text produced by noteRemoteStatusToString. If that
        // converter returns null, the column gets NULL, and the lookups below then throw when they
        // read this row back, because the entity field is non-null.
        val _tmp_2: String? = __noteTypeConverters.noteRemoteStatusToString(entity.remoteStatus)
        if (_tmp_2 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp_2)
        }
        // pendingRemoteStatus uses the same converter, but here a null result is a normal value
        // that the readers keep as null.
        val _tmp_3: String? = __noteTypeConverters.noteRemoteStatusToString(entity.pendingRemoteStatus)
        if (_tmp_3 == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmp_3)
        }
        // The synced columns repeat the shapes of the working fields: syncedDayKey and
        // syncedContentJson may be NULL, syncedTitle and syncedText are always text, and
        // syncedOnlyDay and syncedPinned are 1 or 0.
        val _tmpSyncedDayKey: String? = entity.syncedDayKey
        if (_tmpSyncedDayKey == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpSyncedDayKey)
        }
        val _tmp_4: Int = if (entity.syncedOnlyDay) 1 else 0
        statement.bindLong(14, _tmp_4.toLong())
        statement.bindText(15, entity.syncedTitle)
        statement.bindText(16, entity.syncedText)
        val _tmpSyncedContentJson: String? = entity.syncedContentJson
        if (_tmpSyncedContentJson == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpSyncedContentJson)
        }
        val _tmp_5: Int = if (entity.syncedPinned) 1 else 0
        statement.bindLong(18, _tmp_5.toLong())
        // remoteVersion and remoteUpdatedAt are kept as NULL rather than 0 when absent, so a
        // stored 0 and a missing value stay distinguishable when read back.
        val _tmpRemoteVersion: Long? = entity.remoteVersion
        if (_tmpRemoteVersion == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpRemoteVersion)
        }
        val _tmpRemoteUpdatedAt: Long? = entity.remoteUpdatedAt
        if (_tmpRemoteUpdatedAt == null) {
          statement.bindNull(20)
        } else {
          statement.bindLong(20, _tmpRemoteUpdatedAt)
        }
        // Both snapshot fields are stored as opaque nullable text; this code never parses them.
        val _tmpPendingSnapshotJson: String? = entity.pendingSnapshotJson
        if (_tmpPendingSnapshotJson == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpPendingSnapshotJson)
        }
        val _tmpConflictSnapshotJson: String? = entity.conflictSnapshotJson
        if (_tmpConflictSnapshotJson == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpConflictSnapshotJson)
        }
        // localUpdatedAt is a non-null long and is always written, with no null branch.
        statement.bindLong(23, entity.localUpdatedAt)
        // syncState is converted with noteSyncStateToString; the readers fetch this column with
        // getText, with no null check, and pass it straight to stringToNoteSyncState.
        val _tmp_6: String? = __noteTypeConverters.noteSyncStateToString(entity.syncState)
        if (_tmp_6 == null) {
          statement.bindNull(24)
        } else {
          statement.bindText(24, _tmp_6)
        }
        // lastSyncError is the last of the 25 columns, so its index 25 matches the final
        // placeholder in the INSERT.
        val _tmpLastSyncError: String? = entity.lastSyncError
        if (_tmpLastSyncError == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpLastSyncError)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<LocalNoteEntity>() {
      // Overwrites all 25 columns, including localKey, localOwnerUserId and clientKey, on the row
      // whose rowId equals the 26th placeholder; if no row has that rowId, SQLite changes zero
      // rows and reports no error.
      protected override fun createQuery(): String = "UPDATE `local_notes` SET `localKey` = ?,`localOwnerUserId` = ?,`noteId` = ?,`clientKey` = ?,`dayKey` = ?,`onlyDay` = ?,`title` = ?,`text` = ?,`contentJson` = ?,`pinned` = ?,`remoteStatus` = ?,`pendingRemoteStatus` = ?,`syncedDayKey` = ?,`syncedOnlyDay` = ?,`syncedTitle` = ?,`syncedText` = ?,`syncedContentJson` = ?,`syncedPinned` = ?,`remoteVersion` = ?,`remoteUpdatedAt` = ?,`pendingSnapshotJson` = ?,`conflictSnapshotJson` = ?,`localUpdatedAt` = ?,`syncState` = ?,`lastSyncError` = ? WHERE `rowId` = ?"

      // Binds indices 1 to 25 exactly as the insert binder does, then adds rowId; any change to
      // one binder has to be copied to the other, or the two statements would write different
      // values for the same entity.
      protected override fun bind(statement: SQLiteStatement, entity: LocalNoteEntity) {
        statement.bindText(1, entity.localKey)
        statement.bindText(2, entity.localOwnerUserId)
        val _tmpNoteId: String? = entity.noteId
        if (_tmpNoteId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpNoteId)
        }
        statement.bindText(4, entity.clientKey)
        val _tmpDayKey: String? = entity.dayKey
        if (_tmpDayKey == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDayKey)
        }
        val _tmp: Int = if (entity.onlyDay) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindText(7, entity.title)
        statement.bindText(8, entity.text)
        val _tmpContentJson: String? = entity.contentJson
        if (_tmpContentJson == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpContentJson)
        }
        val _tmp_1: Int = if (entity.pinned) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmp_2: String? = __noteTypeConverters.noteRemoteStatusToString(entity.remoteStatus)
        if (_tmp_2 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp_2)
        }
        val _tmp_3: String? = __noteTypeConverters.noteRemoteStatusToString(entity.pendingRemoteStatus)
        if (_tmp_3 == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmp_3)
        }
        val _tmpSyncedDayKey: String? = entity.syncedDayKey
        if (_tmpSyncedDayKey == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpSyncedDayKey)
        }
        val _tmp_4: Int = if (entity.syncedOnlyDay) 1 else 0
        statement.bindLong(14, _tmp_4.toLong())
        statement.bindText(15, entity.syncedTitle)
        statement.bindText(16, entity.syncedText)
        val _tmpSyncedContentJson: String? = entity.syncedContentJson
        if (_tmpSyncedContentJson == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpSyncedContentJson)
        }
        val _tmp_5: Int = if (entity.syncedPinned) 1 else 0
        statement.bindLong(18, _tmp_5.toLong())
        val _tmpRemoteVersion: Long? = entity.remoteVersion
        if (_tmpRemoteVersion == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpRemoteVersion)
        }
        val _tmpRemoteUpdatedAt: Long? = entity.remoteUpdatedAt
        if (_tmpRemoteUpdatedAt == null) {
          statement.bindNull(20)
        } else {
          statement.bindLong(20, _tmpRemoteUpdatedAt)
        }
        val _tmpPendingSnapshotJson: String? = entity.pendingSnapshotJson
        if (_tmpPendingSnapshotJson == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpPendingSnapshotJson)
        }
        val _tmpConflictSnapshotJson: String? = entity.conflictSnapshotJson
        if (_tmpConflictSnapshotJson == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpConflictSnapshotJson)
        }
        statement.bindLong(23, entity.localUpdatedAt)
        val _tmp_6: String? = __noteTypeConverters.noteSyncStateToString(entity.syncState)
        if (_tmp_6 == null) {
          statement.bindNull(24)
        } else {
          statement.bindText(24, _tmp_6)
        }
        val _tmpLastSyncError: String? = entity.lastSyncError
        if (_tmpLastSyncError == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpLastSyncError)
        }
        // rowId fills the WHERE placeholder, so the update only reaches the stored row when the
        // entity carries that row's rowId.
        statement.bindLong(26, entity.rowId)
      }
    }
    )
  }

  /**
   * Opens a writable connection (isReadOnly = false) inside a transaction (inTransaction = true),
   * so the insert attempt and any fallback update commit together or not at all.
   */
  public override suspend fun upsert(note: LocalNoteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfLocalNoteEntity.upsert(_connection, note)
  }

  /**
   * Returns the note that belongs to localOwnerUserId and has the given localKey, or null; both
   * conditions must hold, so the same localKey under another owner is never returned.
   */
  public override suspend fun findByLocalKey(localOwnerUserId: String, localKey: String): LocalNoteEntity? {
    // trimMargin strips the leading bars; the blank lines and indentation left around the
    // statement are whitespace that SQLite ignores. LIMIT 1 caps the result at one row, and with
    // no ORDER BY the query does not fix which row comes back if several match.
    val _sql: String = """
        |
        |        SELECT * FROM local_notes
        |        WHERE localOwnerUserId = ?
        |          AND localKey = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    // Runs on a read-only connection without a transaction (isReadOnly = true, inTransaction =
    // false); the lambda's last expression becomes the method's return value.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement on every path, including when a column
      // lookup or the remoteStatus check throws.
      try {
        // Arguments bind by position: index 1 fills localOwnerUserId = ? and index 2 fills
        // localKey = ?, in the order the placeholders appear in the SQL.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, localKey)
        // Column positions are looked up by name before stepping, so the mapping does not depend
        // on the column order SELECT * returns; a missing column throws here before any row is
        // read.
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
        // step() is called once: true means the first matching row is ready to read, false means
        // no row matched.
        val _result: LocalNoteEntity?
        if (_stmt.step()) {
          // rowId is read as a plain long, so the stored rowId travels back in the entity and a
          // later upsert can target the same row through the update half.
          val _tmpRowId: Long = _stmt.getLong(_columnIndexOfRowId)
          val _tmpLocalKey: String
          _tmpLocalKey = _stmt.getText(_columnIndexOfLocalKey)
          val _tmpLocalOwnerUserId: String
          _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
          // Each nullable column is checked with isNull first, so a NULL becomes Kotlin null
          // instead of being read as a value.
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
          // The integer is narrowed to Int and compared with zero: 0 gives false, while 1, or any
          // other non-zero value, gives true.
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
          // remoteStatus is first read as nullable text, because the converter takes String? and
          // decides what null turns into.
          val _tmpRemoteStatus: NoteRemoteStatus
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfRemoteStatus)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfRemoteStatus)
          }
          // The entity needs a non-null NoteRemoteStatus, so whenever stringToNoteRemoteStatus
          // returns null, error() throws IllegalStateException with this message and the whole
          // lookup fails instead of returning null.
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
          // Unlike remoteStatus, a null converter result for pendingRemoteStatus is passed into
          // the entity unchanged.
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
          // syncState has no isNull check; the text is handed directly to stringToNoteSyncState,
          // whose result is non-null.
          _tmp_7 = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = __noteTypeConverters.stringToNoteSyncState(_tmp_7)
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          // Named arguments tie each read value to its field, so this call does not depend on the
          // order of LocalNoteEntity's constructor parameters.
          _result = LocalNoteEntity(rowId = _tmpRowId, localKey = _tmpLocalKey, localOwnerUserId =
              _tmpLocalOwnerUserId, noteId = _tmpNoteId, clientKey = _tmpClientKey, dayKey = _tmpDayKey,
              onlyDay = _tmpOnlyDay, title = _tmpTitle, text = _tmpText, contentJson = _tmpContentJson,
              pinned = _tmpPinned, remoteStatus = _tmpRemoteStatus, pendingRemoteStatus =
              _tmpPendingRemoteStatus, syncedDayKey = _tmpSyncedDayKey, syncedOnlyDay = _tmpSyncedOnlyDay,
              syncedTitle = _tmpSyncedTitle, syncedText = _tmpSyncedText, syncedContentJson =
              _tmpSyncedContentJson, syncedPinned = _tmpSyncedPinned, remoteVersion =
              _tmpRemoteVersion, remoteUpdatedAt = _tmpRemoteUpdatedAt, pendingSnapshotJson =
              _tmpPendingSnapshotJson, conflictSnapshotJson = _tmpConflictSnapshotJson,
              localUpdatedAt = _tmpLocalUpdatedAt, syncState = _tmpSyncState, lastSyncError =
              _tmpLastSyncError)
        } else {
          // No matching row gives null, which lets callers tell an absent note from a stored one
          // without an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up by noteId. Rows whose noteId is NULL can never match, because noteId = ? is not true
   * for NULL in SQL. Within this class, such notes are reachable only through findByLocalKey or
   * findByClientKey.
   */
  public override suspend fun findByNoteId(localOwnerUserId: String, noteId: String): LocalNoteEntity? {
    // Same shape as the localKey query with noteId in the second condition; LIMIT 1 again returns
    // only the first row SQLite produces.
    val _sql: String = """
        |
        |        SELECT * FROM local_notes
        |        WHERE localOwnerUserId = ?
        |          AND noteId = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    // Read-only and outside a transaction, like the other lookups.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Index 2 here fills noteId = ?; swapping the two indices would compare localOwnerUserId
        // with the note id and usually find nothing.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, noteId)
        // Resolves the same 26 column names as findByLocalKey, so a schema change must be
        // reflected in all three lookups.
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
        val _result: LocalNoteEntity?
        if (_stmt.step()) {
          val _tmpRowId: Long = _stmt.getLong(_columnIndexOfRowId)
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
          // Same 1/0 decoding as on write: a stored 1 becomes true.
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
          // A null converter result here throws the same IllegalStateException as in
          // findByLocalKey, so one unmappable remoteStatus makes this lookup fail too.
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
          // syncState is read as non-null text and converted without a null branch.
          _tmp_7 = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = __noteTypeConverters.stringToNoteSyncState(_tmp_7)
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          // Builds the entity from the decoded values; every field written by the adapter is
          // restored, plus rowId, which the INSERT never writes.
          _result = LocalNoteEntity(rowId = _tmpRowId, localKey = _tmpLocalKey, localOwnerUserId =
              _tmpLocalOwnerUserId, noteId = _tmpNoteId, clientKey = _tmpClientKey, dayKey = _tmpDayKey,
              onlyDay = _tmpOnlyDay, title = _tmpTitle, text = _tmpText, contentJson = _tmpContentJson,
              pinned = _tmpPinned, remoteStatus = _tmpRemoteStatus, pendingRemoteStatus =
              _tmpPendingRemoteStatus, syncedDayKey = _tmpSyncedDayKey, syncedOnlyDay = _tmpSyncedOnlyDay,
              syncedTitle = _tmpSyncedTitle, syncedText = _tmpSyncedText, syncedContentJson =
              _tmpSyncedContentJson, syncedPinned = _tmpSyncedPinned, remoteVersion =
              _tmpRemoteVersion, remoteUpdatedAt = _tmpRemoteUpdatedAt, pendingSnapshotJson =
              _tmpPendingSnapshotJson, conflictSnapshotJson = _tmpConflictSnapshotJson,
              localUpdatedAt = _tmpLocalUpdatedAt, syncState = _tmpSyncState, lastSyncError =
              _tmpLastSyncError)
        } else {
          // Null when no row has this owner and noteId.
          _result = null
        }
        _result
      } finally {
        // The statement is closed whether the lookup returned a row, returned null or threw.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up by clientKey, which is always written as non-null text, so unlike with noteId, every
   * stored row can be found this way under its owner.
   */
  public override suspend fun findByClientKey(localOwnerUserId: String, clientKey: String):
      LocalNoteEntity? {
    // Filters on owner first and clientKey second; the two placeholders are bound in that order
    // below.
    val _sql: String = """
        |
        |        SELECT * FROM local_notes
        |        WHERE localOwnerUserId = ?
        |          AND clientKey = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    // Read-only connection with no transaction, matching the other two lookups.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Index 1 is the owner and index 2 the clientKey.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, clientKey)
        // Column names must match the table's stored names exactly; getColumnIndexOrThrow fails
        // the lookup if one is renamed in the table but not here.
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
        val _result: LocalNoteEntity?
        if (_stmt.step()) {
          val _tmpRowId: Long = _stmt.getLong(_columnIndexOfRowId)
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
          // Same non-null rule for remoteStatus: a null converter result throws instead of
          // producing a partial entity.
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
          // pendingRemoteStatus may stay null.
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
          // remoteVersion is null, not 0, when the column is NULL.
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
          // Converted without a null check, as in the other two lookups.
          _tmpSyncState = __noteTypeConverters.stringToNoteSyncState(_tmp_7)
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          // Same constructor call as the other lookups, with every field taken from the one row
          // read.
          _result = LocalNoteEntity(rowId = _tmpRowId, localKey = _tmpLocalKey, localOwnerUserId =
              _tmpLocalOwnerUserId, noteId = _tmpNoteId, clientKey = _tmpClientKey, dayKey = _tmpDayKey,
              onlyDay = _tmpOnlyDay, title = _tmpTitle, text = _tmpText, contentJson = _tmpContentJson,
              pinned = _tmpPinned, remoteStatus = _tmpRemoteStatus, pendingRemoteStatus =
              _tmpPendingRemoteStatus, syncedDayKey = _tmpSyncedDayKey, syncedOnlyDay = _tmpSyncedOnlyDay,
              syncedTitle = _tmpSyncedTitle, syncedText = _tmpSyncedText, syncedContentJson =
              _tmpSyncedContentJson, syncedPinned = _tmpSyncedPinned, remoteVersion =
              _tmpRemoteVersion, remoteUpdatedAt = _tmpRemoteUpdatedAt, pendingSnapshotJson =
              _tmpPendingSnapshotJson, conflictSnapshotJson = _tmpConflictSnapshotJson,
              localUpdatedAt = _tmpLocalUpdatedAt, syncState = _tmpSyncState, lastSyncError =
              _tmpLastSyncError)
        } else {
          // Null when the owner has no note with this clientKey.
          _result = null
        }
        _result
      } finally {
        // Always closed, whether a row was found, none matched or the mapping threw.
        _stmt.close()
      }
    }
  }
}
