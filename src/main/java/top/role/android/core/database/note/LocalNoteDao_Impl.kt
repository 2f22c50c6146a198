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
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Needs a RoomDatabase to open connections; every adapter below is built once with the DAO and
 * reused for each call.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LocalNoteDao_Impl(
  private val __db: RoomDatabase,
) : LocalNoteDao {
  /**
   * Created here rather than supplied by the database builder, which is why requiredConverters in
   * the companion is empty.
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

  /**
   * Room asks this list for converter classes the builder must supply; the DAO creates its own
   * converter, so the list is empty.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
