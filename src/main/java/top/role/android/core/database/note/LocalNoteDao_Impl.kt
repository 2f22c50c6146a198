/*
 * Maps LocalNoteEntity objects to rows of the local_notes table for the LocalNoteDao insert,
 * delete and update calls. Each write kind owns a statement adapter that pairs one SQL string with
 * a bind method; the DAO methods hand an entity and a connection to the matching adapter. All
 * binders share one NoteTypeConverters instance that turns the enum-like status fields into text.
 * The insert, update and upsert binders bind the same 26 columns in the same order, so any column
 * change has to be made in every query and every binder together.
 */
package top.role.android.core.database.note

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState

/**
 * Needs a RoomDatabase to open connections; every adapter below is built once with the DAO and
 * reused for each call.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LocalNoteDao_Impl(
  private val __db: RoomDatabase,
) : LocalNoteDao {
  /**
   * Created here rather than supplied by the database builder, which is why getRequiredConverters in
   * the companion returns an empty list.
   */
  private val __noteTypeConverters: NoteTypeConverters = NoteTypeConverters()

  /**
   * Adapter behind insert(); it runs the statement below and reports the new row id.
   */
  private val __insertAdapterOfLocalNoteEntity: EntityInsertAdapter<LocalNoteEntity> = object :
      EntityInsertAdapter<LocalNoteEntity>() {
    // OR ABORT makes a constraint clash, such as a duplicate key, stop the statement and throw
    // instead of replacing the row. nullif(?, 0) turns a rowId of 0 into NULL, so an entity with
    // rowId 0 is stored with a NULL key that the table fills in when rowId is its integer primary
    // key, while rowId 7 is stored as 7.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `local_notes` (`rowId`,`localKey`,`localOwnerUserId`,`noteId`,`clientKey`,`dayKey`,`onlyDay`,`title`,`text`,`contentJson`,`pinned`,`remoteStatus`,`pendingRemoteStatus`,`syncedDayKey`,`syncedOnlyDay`,`syncedTitle`,`syncedText`,`syncedContentJson`,`syncedPinned`,`remoteVersion`,`remoteUpdatedAt`,`pendingSnapshotJson`,`conflictSnapshotJson`,`localUpdatedAt`,`syncState`,`lastSyncError`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Placeholder indexes start at 1 and follow the column list of the query above, so index 4 is
    // noteId and index 26 is lastSyncError.
    protected override fun bind(statement: SQLiteStatement, entity: LocalNoteEntity) {
      statement.bindLong(1, entity.rowId)
      statement.bindText(2, entity.localKey)
      statement.bindText(3, entity.localOwnerUserId)
      // Nullable fields are read once into a local and bound as SQL NULL when absent, because
      // bindText and bindLong take only non-null values.
      val _tmpNoteId: String? = entity.noteId
      if (_tmpNoteId == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpNoteId)
      }
      statement.bindText(5, entity.clientKey)
      val _tmpDayKey: String? = entity.dayKey
      if (_tmpDayKey == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpDayKey)
      }
      // Booleans are stored as integers: true becomes 1 and false becomes 0.
      val _tmp: Int = if (entity.onlyDay) 1 else 0
      statement.bindLong(7, _tmp.toLong())
      statement.bindText(8, entity.title)
      statement.bindText(9, entity.text)
      val _tmpContentJson: String? = entity.contentJson
      if (_tmpContentJson == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpContentJson)
      }
      val _tmp_1: Int = if (entity.pinned) 1 else 0
      statement.bindLong(11, _tmp_1.toLong())
      // The converter may return null here, for example when the status itself is absent, and that
      // case is written as NULL in column 12.
      val _tmp_2: String? =
          __noteTypeConverters.noteRemoteStatusToString(entity.remoteStatus)
      if (_tmp_2 == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmp_2)
      }
      // pendingRemoteStatus goes through the same converter and null check as remoteStatus,
      // landing in column 13.
      val _tmp_3: String? =
          __noteTypeConverters.noteRemoteStatusToString(entity.pendingRemoteStatus)
      if (_tmp_3 == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmp_3)
      }
      val _tmpSyncedDayKey: String? = entity.syncedDayKey
      if (_tmpSyncedDayKey == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpSyncedDayKey)
      }
      // The synced* columns hold a second copy of day, title, text, content and pinned, bound with
      // the same null and boolean rules as the live fields.
      val _tmp_4: Int = if (entity.syncedOnlyDay) 1 else 0
      statement.bindLong(15, _tmp_4.toLong())
      statement.bindText(16, entity.syncedTitle)
      statement.bindText(17, entity.syncedText)
      val _tmpSyncedContentJson: String? = entity.syncedContentJson
      if (_tmpSyncedContentJson == null) {
        statement.bindNull(18)
      } else {
        statement.bindText(18, _tmpSyncedContentJson)
      }
      val _tmp_5: Int = if (entity.syncedPinned) 1 else 0
      statement.bindLong(19, _tmp_5.toLong())
      // Version and timestamp values are bound as 64-bit integers, or NULL when the entity has
      // none.
      val _tmpRemoteVersion: Long? = entity.remoteVersion
      if (_tmpRemoteVersion == null) {
        statement.bindNull(20)
      } else {
        statement.bindLong(20, _tmpRemoteVersion)
      }
      val _tmpRemoteUpdatedAt: Long? = entity.remoteUpdatedAt
      if (_tmpRemoteUpdatedAt == null) {
        statement.bindNull(21)
      } else {
        statement.bindLong(21, _tmpRemoteUpdatedAt)
      }
      val _tmpPendingSnapshotJson: String? = entity.pendingSnapshotJson
      if (_tmpPendingSnapshotJson == null) {
        statement.bindNull(22)
      } else {
        statement.bindText(22, _tmpPendingSnapshotJson)
      }
      val _tmpConflictSnapshotJson: String? = entity.conflictSnapshotJson
      if (_tmpConflictSnapshotJson == null) {
        statement.bindNull(23)
      } else {
        statement.bindText(23, _tmpConflictSnapshotJson)
      }
      statement.bindLong(24, entity.localUpdatedAt)
      // The sync state is bound without a null check, so the converter's result is always written
      // as text in column 25.
      statement.bindText(25, __noteTypeConverters.noteSyncStateToString(entity.syncState))
      val _tmpLastSyncError: String? = entity.lastSyncError
      if (_tmpLastSyncError == null) {
        statement.bindNull(26)
      } else {
        statement.bindText(26, _tmpLastSyncError)
      }
    }
  }

  /**
   * Adapter behind delete(); only the entity's rowId is read, so every other field may hold any
   * value.
   */
  private val __deleteAdapterOfLocalNoteEntity: EntityDeleteOrUpdateAdapter<LocalNoteEntity> =
      object : EntityDeleteOrUpdateAdapter<LocalNoteEntity>() {
    // A rowId that matches no row deletes nothing and raises no error.
    protected override fun createQuery(): String = "DELETE FROM `local_notes` WHERE `rowId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: LocalNoteEntity) {
      statement.bindLong(1, entity.rowId)
    }
  }

  /**
   * Adapter behind update(); it rewrites every column of the row chosen by rowId.
   */
  private val __updateAdapterOfLocalNoteEntity: EntityDeleteOrUpdateAdapter<LocalNoteEntity> = object : EntityDeleteOrUpdateAdapter<LocalNoteEntity>() {
    // OR ABORT makes a constraint clash, such as a new localKey that collides with another row,
    // throw and leave the row unchanged.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `local_notes` SET `rowId` = ?,`localKey` = ?,`localOwnerUserId` = ?,`noteId` = ?,`clientKey` = ?,`dayKey` = ?,`onlyDay` = ?,`title` = ?,`text` = ?,`contentJson` = ?,`pinned` = ?,`remoteStatus` = ?,`pendingRemoteStatus` = ?,`syncedDayKey` = ?,`syncedOnlyDay` = ?,`syncedTitle` = ?,`syncedText` = ?,`syncedContentJson` = ?,`syncedPinned` = ?,`remoteVersion` = ?,`remoteUpdatedAt` = ?,`pendingSnapshotJson` = ?,`conflictSnapshotJson` = ?,`localUpdatedAt` = ?,`syncState` = ?,`lastSyncError` = ? WHERE `rowId` = ?"

    // Binds the same 26 values as the insert binder plus the WHERE key as a 27th parameter.
    protected override fun bind(statement: SQLiteStatement, entity: LocalNoteEntity) {
      statement.bindLong(1, entity.rowId)
      statement.bindText(2, entity.localKey)
      statement.bindText(3, entity.localOwnerUserId)
      val _tmpNoteId: String? = entity.noteId
      if (_tmpNoteId == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpNoteId)
      }
      statement.bindText(5, entity.clientKey)
      val _tmpDayKey: String? = entity.dayKey
      if (_tmpDayKey == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpDayKey)
      }
      val _tmp: Int = if (entity.onlyDay) 1 else 0
      statement.bindLong(7, _tmp.toLong())
      statement.bindText(8, entity.title)
      statement.bindText(9, entity.text)
      val _tmpContentJson: String? = entity.contentJson
      if (_tmpContentJson == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpContentJson)
      }
      val _tmp_1: Int = if (entity.pinned) 1 else 0
      statement.bindLong(11, _tmp_1.toLong())
      val _tmp_2: String? =
          __noteTypeConverters.noteRemoteStatusToString(entity.remoteStatus)
      if (_tmp_2 == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmp_2)
      }
      val _tmp_3: String? =
          __noteTypeConverters.noteRemoteStatusToString(entity.pendingRemoteStatus)
      if (_tmp_3 == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmp_3)
      }
      val _tmpSyncedDayKey: String? = entity.syncedDayKey
      if (_tmpSyncedDayKey == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpSyncedDayKey)
      }
      val _tmp_4: Int = if (entity.syncedOnlyDay) 1 else 0
      statement.bindLong(15, _tmp_4.toLong())
      statement.bindText(16, entity.syncedTitle)
      statement.bindText(17, entity.syncedText)
      val _tmpSyncedContentJson: String? = entity.syncedContentJson
      if (_tmpSyncedContentJson == null) {
        statement.bindNull(18)
      } else {
        statement.bindText(18, _tmpSyncedContentJson)
      }
      val _tmp_5: Int = if (entity.syncedPinned) 1 else 0
      statement.bindLong(19, _tmp_5.toLong())
      val _tmpRemoteVersion: Long? = entity.remoteVersion
      if (_tmpRemoteVersion == null) {
        statement.bindNull(20)
      } else {
        statement.bindLong(20, _tmpRemoteVersion)
      }
      val _tmpRemoteUpdatedAt: Long? = entity.remoteUpdatedAt
      if (_tmpRemoteUpdatedAt == null) {
        statement.bindNull(21)
      } else {
        statement.bindLong(21, _tmpRemoteUpdatedAt)
      }
      val _tmpPendingSnapshotJson: String? = entity.pendingSnapshotJson
      if (_tmpPendingSnapshotJson == null) {
        statement.bindNull(22)
      } else {
        statement.bindText(22, _tmpPendingSnapshotJson)
      }
      val _tmpConflictSnapshotJson: String? = entity.conflictSnapshotJson
      if (_tmpConflictSnapshotJson == null) {
        statement.bindNull(23)
      } else {
        statement.bindText(23, _tmpConflictSnapshotJson)
      }
      statement.bindLong(24, entity.localUpdatedAt)
      statement.bindText(25, __noteTypeConverters.noteSyncStateToString(entity.syncState))
      val _tmpLastSyncError: String? = entity.lastSyncError
      if (_tmpLastSyncError == null) {
        statement.bindNull(26)
      } else {
        statement.bindText(26, _tmpLastSyncError)
      }
      // rowId is bound both as the SET value at 1 and the WHERE value at 27, so the key never
      // changes: an entity with rowId 42 runs SET rowId = 42 ... WHERE rowId = 42. A rowId that
      // matches no row changes nothing.
      statement.bindLong(27, entity.rowId)
    }
  }

  /**
   * Upsert pairs an insert adapter with an update adapter: the insert is tried first, and when it
   * fails on a unique constraint the update runs for the same entity.
   */
  private
      val __upsertAdapterOfLocalNoteEntity: EntityUpsertAdapter<LocalNoteEntity> = EntityUpsertAdapter<LocalNoteEntity>(object : EntityInsertAdapter<LocalNoteEntity>() {
    // Unlike the plain insert, this statement has no OR ABORT clause, so a key clash raises the
    // error that routes the entity to the update below; nullif still maps a rowId of 0 to NULL.
    protected override fun createQuery(): String =
        "INSERT INTO `local_notes` (`rowId`,`localKey`,`localOwnerUserId`,`noteId`,`clientKey`,`dayKey`,`onlyDay`,`title`,`text`,`contentJson`,`pinned`,`remoteStatus`,`pendingRemoteStatus`,`syncedDayKey`,`syncedOnlyDay`,`syncedTitle`,`syncedText`,`syncedContentJson`,`syncedPinned`,`remoteVersion`,`remoteUpdatedAt`,`pendingSnapshotJson`,`conflictSnapshotJson`,`localUpdatedAt`,`syncState`,`lastSyncError`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Same bindings as the insert adapter; the two must stay in step or the upsert would store
    // different values from insert().
    protected override fun bind(statement: SQLiteStatement, entity: LocalNoteEntity) {
      statement.bindLong(1, entity.rowId)
      statement.bindText(2, entity.localKey)
      statement.bindText(3, entity.localOwnerUserId)
      val _tmpNoteId: String? = entity.noteId
      if (_tmpNoteId == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpNoteId)
      }
      statement.bindText(5, entity.clientKey)
      val _tmpDayKey: String? = entity.dayKey
      if (_tmpDayKey == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpDayKey)
      }
      val _tmp: Int = if (entity.onlyDay) 1 else 0
      statement.bindLong(7, _tmp.toLong())
      statement.bindText(8, entity.title)
      statement.bindText(9, entity.text)
      val _tmpContentJson: String? = entity.contentJson
      if (_tmpContentJson == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpContentJson)
      }
      val _tmp_1: Int = if (entity.pinned) 1 else 0
      statement.bindLong(11, _tmp_1.toLong())
      val _tmp_2: String? =
          __noteTypeConverters.noteRemoteStatusToString(entity.remoteStatus)
      if (_tmp_2 == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmp_2)
      }
      val _tmp_3: String? =
          __noteTypeConverters.noteRemoteStatusToString(entity.pendingRemoteStatus)
      if (_tmp_3 == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmp_3)
      }
      val _tmpSyncedDayKey: String? = entity.syncedDayKey
      if (_tmpSyncedDayKey == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpSyncedDayKey)
      }
      val _tmp_4: Int = if (entity.syncedOnlyDay) 1 else 0
      statement.bindLong(15, _tmp_4.toLong())
      statement.bindText(16, entity.syncedTitle)
      statement.bindText(17, entity.syncedText)
      val _tmpSyncedContentJson: String? = entity.syncedContentJson
      if (_tmpSyncedContentJson == null) {
        statement.bindNull(18)
      } else {
        statement.bindText(18, _tmpSyncedContentJson)
      }
      val _tmp_5: Int = if (entity.syncedPinned) 1 else 0
      statement.bindLong(19, _tmp_5.toLong())
      val _tmpRemoteVersion: Long? = entity.remoteVersion
      if (_tmpRemoteVersion == null) {
        statement.bindNull(20)
      } else {
        statement.bindLong(20, _tmpRemoteVersion)
      }
      val _tmpRemoteUpdatedAt: Long? = entity.remoteUpdatedAt
      if (_tmpRemoteUpdatedAt == null) {
        statement.bindNull(21)
      } else {
        statement.bindLong(21, _tmpRemoteUpdatedAt)
      }
      val _tmpPendingSnapshotJson: String? = entity.pendingSnapshotJson
      if (_tmpPendingSnapshotJson == null) {
        statement.bindNull(22)
      } else {
        statement.bindText(22, _tmpPendingSnapshotJson)
      }
      val _tmpConflictSnapshotJson: String? = entity.conflictSnapshotJson
      if (_tmpConflictSnapshotJson == null) {
        statement.bindNull(23)
      } else {
        statement.bindText(23, _tmpConflictSnapshotJson)
      }
      statement.bindLong(24, entity.localUpdatedAt)
      statement.bindText(25, __noteTypeConverters.noteSyncStateToString(entity.syncState))
      val _tmpLastSyncError: String? = entity.lastSyncError
      if (_tmpLastSyncError == null) {
        statement.bindNull(26)
      } else {
        statement.bindText(26, _tmpLastSyncError)
      }
    }
  }, object : EntityDeleteOrUpdateAdapter<LocalNoteEntity>() {
    // The update half of the upsert, without OR ABORT, keyed on rowId as in the plain update.
    protected override fun createQuery(): String =
        "UPDATE `local_notes` SET `rowId` = ?,`localKey` = ?,`localOwnerUserId` = ?,`noteId` = ?,`clientKey` = ?,`dayKey` = ?,`onlyDay` = ?,`title` = ?,`text` = ?,`contentJson` = ?,`pinned` = ?,`remoteStatus` = ?,`pendingRemoteStatus` = ?,`syncedDayKey` = ?,`syncedOnlyDay` = ?,`syncedTitle` = ?,`syncedText` = ?,`syncedContentJson` = ?,`syncedPinned` = ?,`remoteVersion` = ?,`remoteUpdatedAt` = ?,`pendingSnapshotJson` = ?,`conflictSnapshotJson` = ?,`localUpdatedAt` = ?,`syncState` = ?,`lastSyncError` = ? WHERE `rowId` = ?"

    // The same 26 values as the other binders, followed by rowId again as the WHERE key.
    protected override fun bind(statement: SQLiteStatement, entity: LocalNoteEntity) {
      statement.bindLong(1, entity.rowId)
      statement.bindText(2, entity.localKey)
      statement.bindText(3, entity.localOwnerUserId)
      val _tmpNoteId: String? = entity.noteId
      if (_tmpNoteId == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpNoteId)
      }
      statement.bindText(5, entity.clientKey)
      val _tmpDayKey: String? = entity.dayKey
      if (_tmpDayKey == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpDayKey)
      }
      val _tmp: Int = if (entity.onlyDay) 1 else 0
      statement.bindLong(7, _tmp.toLong())
      statement.bindText(8, entity.title)
      statement.bindText(9, entity.text)
      val _tmpContentJson: String? = entity.contentJson
      if (_tmpContentJson == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpContentJson)
      }
      val _tmp_1: Int = if (entity.pinned) 1 else 0
      statement.bindLong(11, _tmp_1.toLong())
      val _tmp_2: String? =
          __noteTypeConverters.noteRemoteStatusToString(entity.remoteStatus)
      if (_tmp_2 == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmp_2)
      }
      val _tmp_3: String? =
          __noteTypeConverters.noteRemoteStatusToString(entity.pendingRemoteStatus)
      if (_tmp_3 == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmp_3)
      }
      val _tmpSyncedDayKey: String? = entity.syncedDayKey
      if (_tmpSyncedDayKey == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpSyncedDayKey)
      }
      val _tmp_4: Int = if (entity.syncedOnlyDay) 1 else 0
      statement.bindLong(15, _tmp_4.toLong())
      statement.bindText(16, entity.syncedTitle)
      statement.bindText(17, entity.syncedText)
      val _tmpSyncedContentJson: String? = entity.syncedContentJson
      if (_tmpSyncedContentJson == null) {
        statement.bindNull(18)
      } else {
        statement.bindText(18, _tmpSyncedContentJson)
      }
      val _tmp_5: Int = if (entity.syncedPinned) 1 else 0
      statement.bindLong(19, _tmp_5.toLong())
      val _tmpRemoteVersion: Long? = entity.remoteVersion
      if (_tmpRemoteVersion == null) {
        statement.bindNull(20)
      } else {
        statement.bindLong(20, _tmpRemoteVersion)
      }
      val _tmpRemoteUpdatedAt: Long? = entity.remoteUpdatedAt
      if (_tmpRemoteUpdatedAt == null) {
        statement.bindNull(21)
      } else {
        statement.bindLong(21, _tmpRemoteUpdatedAt)
      }
      val _tmpPendingSnapshotJson: String? = entity.pendingSnapshotJson
      if (_tmpPendingSnapshotJson == null) {
        statement.bindNull(22)
      } else {
        statement.bindText(22, _tmpPendingSnapshotJson)
      }
      val _tmpConflictSnapshotJson: String? = entity.conflictSnapshotJson
      if (_tmpConflictSnapshotJson == null) {
        statement.bindNull(23)
      } else {
        statement.bindText(23, _tmpConflictSnapshotJson)
      }
      statement.bindLong(24, entity.localUpdatedAt)
      statement.bindText(25, __noteTypeConverters.noteSyncStateToString(entity.syncState))
      val _tmpLastSyncError: String? = entity.lastSyncError
      if (_tmpLastSyncError == null) {
        statement.bindNull(26)
      } else {
        statement.bindText(26, _tmpLastSyncError)
      }
      // As in the plain update, rowId fills both the SET and WHERE slots, so the upsert never
      // moves a row to a new key.
      statement.bindLong(27, entity.rowId)
    }
  })

  /**
   * Opens a writable connection inside a transaction and returns the row id SQLite assigned, which
   * is the generated key when rowId was 0. A constraint failure throws and the transaction rolls
   * back.
   */
  override suspend fun insert(note: LocalNoteEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLocalNoteEntity.insertAndReturnId(_connection, note)
  }

  /**
   * Runs on a writable connection inside a transaction; the count of deleted rows is dropped, so a
   * missing row looks the same as a deleted one.
   */
  override suspend fun delete(note: LocalNoteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfLocalNoteEntity.handle(_connection, note)
  }

  /**
   * Writable and transactional like insert; the number of changed rows is dropped, so updating a
   * row that no longer exists gives no signal to the caller.
   */
  override suspend fun update(note: LocalNoteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfLocalNoteEntity.handle(_connection, note)
  }

/*
 * Stores and loads LocalNoteEntity rows of the local_notes table for LocalNoteDao through Room's
 * SQLiteStatement API. upsert runs the upsert adapter above on a writable connection inside a
 * transaction. The three lookups each run a read-only SELECT filtered by owner and one key,
 * rebuild at most one row field by field, and return null when nothing matches.
 */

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
          // restored, rowId included.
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

  override suspend fun findDayOnlyNote(localOwnerUserId: String, dayKey: String): LocalNoteEntity? {
    val _sql: String = "\n        SELECT * FROM local_notes\n        WHERE localOwnerUserId = ?\n          AND onlyDay = 1\n          AND dayKey = ?\n          AND COALESCE(\n              pendingRemoteStatus,\n              remoteStatus\n          ) = 'active'\n        ORDER BY localUpdatedAt DESC\n        LIMIT 1\n        "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, dayKey)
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
          _result = LocalNoteEntity(_tmpRowId,_tmpLocalKey,_tmpLocalOwnerUserId,_tmpNoteId,_tmpClientKey,_tmpDayKey,_tmpOnlyDay,_tmpTitle,_tmpText,_tmpContentJson,_tmpPinned,_tmpRemoteStatus,_tmpPendingRemoteStatus,_tmpSyncedDayKey,_tmpSyncedOnlyDay,_tmpSyncedTitle,_tmpSyncedText,_tmpSyncedContentJson,_tmpSyncedPinned,_tmpRemoteVersion,_tmpRemoteUpdatedAt,_tmpPendingSnapshotJson,_tmpConflictSnapshotJson,_tmpLocalUpdatedAt,_tmpSyncState,_tmpLastSyncError)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun observeByLocalKey(localOwnerUserId: String, localKey: String): Flow<LocalNoteEntity?> {
    val _sql: String = "\n        SELECT * FROM local_notes\n        WHERE localOwnerUserId = ?\n          AND localKey = ?\n        LIMIT 1\n        "
    return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, localKey)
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
          _result = LocalNoteEntity(_tmpRowId,_tmpLocalKey,_tmpLocalOwnerUserId,_tmpNoteId,_tmpClientKey,_tmpDayKey,_tmpOnlyDay,_tmpTitle,_tmpText,_tmpContentJson,_tmpPinned,_tmpRemoteStatus,_tmpPendingRemoteStatus,_tmpSyncedDayKey,_tmpSyncedOnlyDay,_tmpSyncedTitle,_tmpSyncedText,_tmpSyncedContentJson,_tmpSyncedPinned,_tmpRemoteVersion,_tmpRemoteUpdatedAt,_tmpPendingSnapshotJson,_tmpConflictSnapshotJson,_tmpLocalUpdatedAt,_tmpSyncState,_tmpLastSyncError)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

/*
 * Reads note rows from the local_notes table for one owner and exposes them as flows that re-run
 * whenever that table changes. Each method builds a fixed SQL string and hands a query block to
 * createFlow along with the table name. Inside the block it binds the owner and day arguments,
 * resolves every column by name, steps through the rows and maps each one into a LocalNoteEntity.
 * Integer flags become booleans, and status strings become enums through one shared converter
 * instance. All three queries keep only rows whose effective status equals 'active': the pending
 * status when it is set, otherwise the remote status.
 */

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

  /**
   * Maps the rows of observeNotesForDay's statement, whose two parameters are the owner id and
   * the day key; otherwise the same row mapping as observeArchivedNotesQuery.
   */
  private fun observeNotesForDayLambda11(
    sql: String,
    localOwnerUserId: String,
    dayKey: String,
    impl: LocalNoteDao_Impl,
    connection: SQLiteConnection,
  ): List<LocalNoteEntity> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, localOwnerUserId)
      _argIndex = 2
      _stmt.bindText(_argIndex, dayKey)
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
      val _result: MutableList<LocalNoteEntity> = mutableListOf<LocalNoteEntity>()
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
        val _tmp_3: NoteRemoteStatus? = impl.__noteTypeConverters.stringToNoteRemoteStatus(_tmp_2)
        if (_tmp_3 == null) {
          throw IllegalStateException("Expected NON-NULL 'top.role.android.core.model.note.NoteRemoteStatus', but it was NULL.")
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
        _tmpPendingRemoteStatus = impl.__noteTypeConverters.stringToNoteRemoteStatus(_tmp_4)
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
        _tmpSyncState = impl.__noteTypeConverters.stringToNoteSyncState(_tmp_7)
        val _tmpLastSyncError: String?
        if (_stmt.isNull(_columnIndexOfLastSyncError)) {
          _tmpLastSyncError = null
        } else {
          _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
        }
        _item =
            LocalNoteEntity(_tmpRowId,_tmpLocalKey,_tmpLocalOwnerUserId,_tmpNoteId,_tmpClientKey,_tmpDayKey,_tmpOnlyDay,_tmpTitle,_tmpText,_tmpContentJson,_tmpPinned,_tmpRemoteStatus,_tmpPendingRemoteStatus,_tmpSyncedDayKey,_tmpSyncedOnlyDay,_tmpSyncedTitle,_tmpSyncedText,_tmpSyncedContentJson,_tmpSyncedPinned,_tmpRemoteVersion,_tmpRemoteUpdatedAt,_tmpPendingSnapshotJson,_tmpConflictSnapshotJson,_tmpLocalUpdatedAt,_tmpSyncState,_tmpLastSyncError)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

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

/*
 * Exposes one owner's locally stored notes as observable lists, each backed by a query that
 * re-runs when the local_notes table changes. The public observe methods build a SQL string and
 * hand Room's createFlow a block that calls observeArchivedNotesQuery with the SQL, the owner id,
 * this DAO and the connection. That function prepares the statement, binds the owner id, looks up
 * every column by name, turns each row into a LocalNoteEntity through the shared type
 * converters, and closes the statement before returning the list. The converters field is the only
 * state it reads from the DAO instance.
 */

  /**
   * Emits the owner's active, day-bound notes as a new list each time local_notes changes, newest
   * day first.
   */
  public override fun observeDiaryNotes(localOwnerUserId: String): Flow<List<LocalNoteEntity>> {
    // The status check uses COALESCE so a queued local status change wins over the last known
    // server status: a row with pendingRemoteStatus 'archived' and remoteStatus 'active' resolves
    // to 'archived' and drops out of this list, while a row with pendingRemoteStatus NULL and
    // remoteStatus 'active' stays. Rows also need onlyDay = 1 and a non-null dayKey, and ties on
    // dayKey go to the latest localUpdatedAt.
    val _sql: String =
        "\n        SELECT * FROM local_notes\n        WHERE localOwnerUserId = ?\n          AND COALESCE(\n              pendingRemoteStatus,\n              remoteStatus\n          ) = 'active'\n          AND onlyDay = 1\n          AND dayKey IS NOT NULL\n        ORDER BY dayKey DESC, localUpdatedAt DESC\n        "
    // The false argument runs the read outside a transaction, and the table array names
    // local_notes as the only table whose changes re-trigger the query; this is the DAO, passed so
    // the mapper can use its converters.
    return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
      observeArchivedNotesQuery(_sql, localOwnerUserId, this, _connection)
    }
  }

  /**
   * Emits the owner's archived notes, most recently edited first, re-querying whenever local_notes
   * changes.
   */
  public override fun observeArchivedNotes(localOwnerUserId: String): Flow<List<LocalNoteEntity>> {
    // Uses the same COALESCE rule as the diary query, so a note whose archive change is still
    // pending already shows here; no onlyDay or dayKey filter applies, so archived notes with and
    // without a day are both listed.
    val _sql: String =
        "\n        SELECT * FROM local_notes\n        WHERE localOwnerUserId = ?\n          AND COALESCE(\n              pendingRemoteStatus,\n              remoteStatus\n          ) = 'archived'\n        ORDER BY localUpdatedAt DESC\n        "
    return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
      observeArchivedNotesQuery(_sql, localOwnerUserId, this, _connection)
    }
  }

/*
 * Reads notes from the local_notes table for one owner and turns each row into a LocalNoteEntity.
 * The public methods do this either as a one-shot suspending read or as a Flow that runs its query
 * again whenever the table changes. Each public method holds its SQL text and passes it, with its
 * arguments, to a private query function. That function runs on the connection Room supplies,
 * binds the parameters in order, looks up every column index by name once, and then steps through
 * the rows. Status and sync-state text goes through the shared NoteTypeConverters instance,
 * integer flags become Booleans, and each prepared statement is closed in a finally block before
 * the list returns or an error escapes.
 */

    /**
     * Maps the rows of a statement whose only parameter is the owner id; the SQL text comes from
     * the caller. The instance is passed in as impl so the mapper can reach the converters. When
     * no row matches, it returns an empty list.
     */
    private fun observeArchivedNotesQuery(
        sql: String,
        localOwnerUserId: String,
        impl: LocalNoteDao_Impl,
        connection: SQLiteConnection,
    ): List<LocalNoteEntity> {
        // Preparing compiles the caller's SQL on this connection. Everything after it sits inside
        // try, so the statement is closed both on return and on any exception.
        val _stmt: SQLiteStatement = connection.prepare(sql)
        try {
            // SQLite numbers its parameters from 1, so the owner id fills the first ? placeholder
            // in the SQL.
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, localOwnerUserId)
            // Each column index is looked up by name once, before stepping, so the row reads below
            // use plain integer positions. If the result lacks any of these names, the lookup
            // throws before a single row is read.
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
            // The list starts empty and stays empty when no row matches, so the caller gets an
            // empty list and never null.
            val _result: MutableList<LocalNoteEntity> = mutableListOf<LocalNoteEntity>()
            // step() moves forward one row per call and returns false after the last row, which
            // ends the loop. Rows are added in the order the SQL yields them.
            while (_stmt.step()) {
                val _item: LocalNoteEntity
                val _tmpRowId: Long
                // rowId, localKey, localOwnerUserId, clientKey, title and text are read directly
                // into non-null types with no isNull check.
                _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
                val _tmpLocalKey: String
                _tmpLocalKey = _stmt.getText(_columnIndexOfLocalKey)
                val _tmpLocalOwnerUserId: String
                _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
                // Every nullable column follows one pattern: isNull is checked first, so SQL NULL
                // becomes Kotlin null instead of being read through getText or getLong.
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
                // Booleans are stored as integers. The value is read as a long, narrowed to Int
                // and compared with zero, so a stored 0 gives false while 1 or 2 give true.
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
                // The remoteStatus text, which may be null, goes through the converter. Because
                // the entity field is non-null, a null result, whether from a NULL column or from
                // the converter itself, reaches the throw below.
                val _tmp_3: NoteRemoteStatus? = impl.__noteTypeConverters.stringToNoteRemoteStatus(_tmp_2)
                // Throwing here stops the whole read. The finally block still closes the
                // statement, and the rows collected so far are dropped along with the partial
                // list.
                if (_tmp_3 == null) {
                    throw IllegalStateException("Expected NON-NULL 'top.role.android.core.model.note.NoteRemoteStatus', but it was NULL.")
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
                // Unlike remoteStatus, a null from the converter is kept here because
                // pendingRemoteStatus is nullable. The search SQL's COALESCE then treats such a
                // row as having only its remoteStatus.
                _tmpPendingRemoteStatus = impl.__noteTypeConverters.stringToNoteRemoteStatus(_tmp_4)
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
                // syncState is read straight into a non-null String and converted with no null
                // branch, unlike the two status columns.
                _tmpSyncState = impl.__noteTypeConverters.stringToNoteSyncState(_tmp_7)
                val _tmpLastSyncError: String?
                if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                    _tmpLastSyncError = null
                } else {
                    _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                }
                // Named arguments tie each temporary to its field, so the table's column order
                // does not matter; only the column names looked up above do.
                _item =
                    LocalNoteEntity(
                        rowId = _tmpRowId,
                        localKey = _tmpLocalKey,
                        localOwnerUserId = _tmpLocalOwnerUserId,
                        noteId = _tmpNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        pinned = _tmpPinned,
                        remoteStatus = _tmpRemoteStatus,
                        pendingRemoteStatus = _tmpPendingRemoteStatus,
                        syncedDayKey = _tmpSyncedDayKey,
                        syncedOnlyDay = _tmpSyncedOnlyDay,
                        syncedTitle = _tmpSyncedTitle,
                        syncedText = _tmpSyncedText,
                        syncedContentJson = _tmpSyncedContentJson,
                        syncedPinned = _tmpSyncedPinned,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                    )
                _result.add(_item)
            }
            // The list is returned inside try, so the finally block runs before the caller
            // receives it.
            return _result
        } finally {
            // This runs on normal return and on any exception from binding, index lookup, stepping
            // or conversion, so the prepared statement is released every time.
            _stmt.close()
        }
    }

    /**
     * Returns a Flow instead of a list, so collectors get fresh results whenever local_notes
     * changes. The query string is matched as a substring of the title or the text.
     */
    override fun searchNotes(
        localOwnerUserId: String,
        query: String,
    ): Flow<List<LocalNoteEntity>> {
        // COALESCE uses pendingRemoteStatus when it is set and remoteStatus otherwise. A row with
        // remoteStatus 'active' and a different non-null pendingRemoteStatus is excluded, while
        // one with pendingRemoteStatus NULL and remoteStatus 'active' is kept. The pattern '%' ||
        // ? || '%' wraps the query, so abc becomes %abc%. An empty query gives %% and matches
        // every active note, and a % or _ typed into the query acts as a LIKE wildcard. The most
        // recently edited notes come first.
        val _sql: String =
            """
            SELECT * FROM local_notes
            WHERE localOwnerUserId = ?
              AND COALESCE(
                  pendingRemoteStatus,
                  remoteStatus
              ) = 'active'
              AND (
                  title LIKE '%' || ? || '%'
                  OR text LIKE '%' || ? || '%'
              )
            ORDER BY localUpdatedAt DESC
            
            """.trimIndent()
        // createFlow is called with inTransaction false and the table list local_notes. The lambda
        // runs once for the first emission and again each time a write to local_notes invalidates
        // the query.
        return createFlow(
            __db,
            false,
            arrayOf("local_notes"),
        ) { _connection ->
            searchNotesQuery(_sql, localOwnerUserId, query, this@LocalNoteDao_Impl, _connection)
        }
    }

    /**
     * Uses the same row mapping as the archived-notes function but binds three parameters: the
     * owner id and the search text twice. It is called again for every Flow emission.
     */
    private fun searchNotesQuery(
        sql: String,
        localOwnerUserId: String,
        query: String,
        impl: LocalNoteDao_Impl,
        connection: SQLiteConnection,
    ): List<LocalNoteEntity> {
        val _stmt: SQLiteStatement = connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, localOwnerUserId)
            // Each ? is a separate positional parameter, so the search text is bound at index 2
            // for the title LIKE and again at index 3 for the text LIKE. Reordering the
            // placeholders in the SQL means these indexes must change too.
            _argIndex = 2
            _stmt.bindText(_argIndex, query)
            _argIndex = 3
            _stmt.bindText(_argIndex, query)
            // These lookups are repeated on every run, so each Flow emission resolves the indexes
            // again against its new statement.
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
            // A new list is built for each run, so every emission is an independent list, and a
            // search with no match emits an empty list.
            val _result: MutableList<LocalNoteEntity> = mutableListOf<LocalNoteEntity>()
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
                // The same non-null rule applies here: a null remoteStatus makes this run of the
                // query throw instead of emitting a partial list.
                val _tmp_3: NoteRemoteStatus? = impl.__noteTypeConverters.stringToNoteRemoteStatus(_tmp_2)
                if (_tmp_3 == null) {
                    throw IllegalStateException("Expected NON-NULL 'top.role.android.core.model.note.NoteRemoteStatus', but it was NULL.")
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
                _tmpPendingRemoteStatus = impl.__noteTypeConverters.stringToNoteRemoteStatus(_tmp_4)
                // The synced* columns are decoded exactly like their unsynced counterparts. The
                // entity therefore carries both the current and the synced values of day key,
                // onlyDay flag, title, text, content and pinned.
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
                // remoteVersion and remoteUpdatedAt are nullable longs, so a NULL column stays
                // null and is never read as 0.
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
                // The pending and conflict snapshots are passed on as raw JSON text and are not
                // parsed in this mapper.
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
                // localUpdatedAt is the column both queries here sort on: descending for search,
                // ascending for notes waiting to sync.
                _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                val _tmpSyncState: NoteSyncState
                val _tmp_7: String
                _tmp_7 = _stmt.getText(_columnIndexOfSyncState)
                _tmpSyncState = impl.__noteTypeConverters.stringToNoteSyncState(_tmp_7)
                val _tmpLastSyncError: String?
                if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                    _tmpLastSyncError = null
                } else {
                    _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                }
                // The entity is built once all 26 columns are decoded, so an exception on any
                // column leaves no half-filled object in the list.
                _item =
                    LocalNoteEntity(
                        rowId = _tmpRowId,
                        localKey = _tmpLocalKey,
                        localOwnerUserId = _tmpLocalOwnerUserId,
                        noteId = _tmpNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        pinned = _tmpPinned,
                        remoteStatus = _tmpRemoteStatus,
                        pendingRemoteStatus = _tmpPendingRemoteStatus,
                        syncedDayKey = _tmpSyncedDayKey,
                        syncedOnlyDay = _tmpSyncedOnlyDay,
                        syncedTitle = _tmpSyncedTitle,
                        syncedText = _tmpSyncedText,
                        syncedContentJson = _tmpSyncedContentJson,
                        syncedPinned = _tmpSyncedPinned,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                    )
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * A one-shot suspending read of the owner's notes whose sync state marks them as awaiting
     * sync, with the oldest local edit first.
     */
    override suspend fun findNotesNeedingSync(localOwnerUserId: String): List<LocalNoteEntity> {
        // The IN list compares the raw stored syncState text, so only rows whose column holds
        // exactly pending or waiting are returned. Sorting ascending puts a note edited at 100
        // before one edited at 200.
        val _sql: String =
            """
            SELECT * FROM local_notes
            WHERE localOwnerUserId = ?
              AND syncState IN ('pending', 'waiting')
            ORDER BY localUpdatedAt ASC
            
            """.trimIndent()
        // performSuspending is called with read-only true and in-transaction false. It runs the
        // block once on a connection and returns its list, and the row mapping with the owner
        // binding is handed to observeArchivedNotesQuery.
        return performSuspending(__db, true, false) { _connection ->
            observeArchivedNotesQuery(
                _sql,
                localOwnerUserId,
                this@LocalNoteDao_Impl,
                _connection,
            )
        }
    }

/*
 * Reads notes belonging to one owner from the local_notes table and turns each row into a
 * LocalNoteEntity. Both suspending queries follow the same path: bind the owner id (and, for
 * findBySyncState, the encoded sync state), look up every column index by name once, then step
 * through the rows. Each row is built by turning integer flags into Booleans, NULL columns into
 * Kotlin nulls, and stored strings into enums through the shared NoteTypeConverters. The statement
 * is closed at the end. Results always come back ordered by localUpdatedAt, oldest first, and the
 * class keeps no state between calls besides the database handle and the converter.
 */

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

  /**
   * Room asks this list for converter classes the builder must supply; the DAO creates its own
   * converter, so the list is empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
