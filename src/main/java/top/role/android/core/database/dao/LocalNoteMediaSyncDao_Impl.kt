/*
 * Stores and queries per-note media sync records in the local_note_media_sync table through Room,
 * keyed by syncKey and scoped by localOwnerUserId. Writes go through an upsert adapter that tries
 * an INSERT and falls back to an UPDATE matched on syncKey. Reads prepare a statement, bind the
 * arguments, look up column positions by name, and map each row into a LocalNoteMediaSyncEntity.
 * Targeted UPDATE and DELETE statements rekey a note's row, hand it from one owner to another, or
 * move rows left in 'syncing' back to 'waiting'. Every call suspends and runs on a connection from
 * the shared database, with write calls inside a transaction.
 */
package top.role.android.core.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import top.role.android.core.database.entity.LocalNoteMediaSyncEntity

/**
 * Implements LocalNoteMediaSyncDao on top of one RoomDatabase. It holds no mutable state beyond
 * the adapter built in init, so one instance can serve concurrent callers, and the database
 * handles connection and transaction scheduling.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LocalNoteMediaSyncDao_Impl(
  __db: RoomDatabase,
) : LocalNoteMediaSyncDao {
  /**
   * Every method passes this database to performSuspending, which lends out a connection for the
   * length of one block.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every upsert call. It pairs an insert adapter with an update
   * adapter, and the update runs only when the insert hits a uniqueness conflict.
   */
  private val __upsertAdapterOfLocalNoteMediaSyncEntity:
      EntityUpsertAdapter<LocalNoteMediaSyncEntity>
  init {
    this.__db = __db
    // The first object supplies the INSERT and the second the UPDATE. Both bind the same eleven
    // entity fields in the same order, so a change to the entity's columns must be made in both
    // bind methods and in both SQL strings.
    this.__upsertAdapterOfLocalNoteMediaSyncEntity = EntityUpsertAdapter<LocalNoteMediaSyncEntity>(object : EntityInsertAdapter<LocalNoteMediaSyncEntity>() {
      // The column list fixes placeholder positions 1 to 11, and bind below must use exactly this
      // order. No conflict clause is given, so a duplicate key makes the insert fail, and the
      // upsert adapter treats that failure as the cue to update.
      protected override fun createQuery(): String =
          "INSERT INTO `local_note_media_sync` (`syncKey`,`localOwnerUserId`,`noteLocalKey`,`noteId`,`remoteVersion`,`remoteUpdatedAt`,`syncStateRaw`,`pendingSnapshotJson`,`conflictSnapshotJson`,`lastSyncError`,`localUpdatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // SQLite placeholders are 1-based. Positions 1 to 3, 7 and 11 are bound straight from
      // non-null properties, while the nullable ones go through an explicit null check.
      protected override fun bind(statement: SQLiteStatement, entity: LocalNoteMediaSyncEntity) {
        statement.bindText(1, entity.syncKey)
        statement.bindText(2, entity.localOwnerUserId)
        statement.bindText(3, entity.noteLocalKey)
        // A null value is written with bindNull so the column stores SQL NULL rather than the text
        // "null". Each read method maps that NULL back to a Kotlin null.
        val _tmpNoteId: String? = entity.noteId
        if (_tmpNoteId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpNoteId)
        }
        val _tmpRemoteVersion: Long? = entity.remoteVersion
        if (_tmpRemoteVersion == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpRemoteVersion)
        }
        val _tmpRemoteUpdatedAt: Long? = entity.remoteUpdatedAt
        if (_tmpRemoteUpdatedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpRemoteUpdatedAt)
        }
        // The sync state is stored as raw text. The queries below compare it against the literals
        // 'pending', 'waiting' and 'syncing', so values written here must use those exact
        // spellings to be picked up.
        statement.bindText(7, entity.syncStateRaw)
        val _tmpPendingSnapshotJson: String? = entity.pendingSnapshotJson
        if (_tmpPendingSnapshotJson == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPendingSnapshotJson)
        }
        val _tmpConflictSnapshotJson: String? = entity.conflictSnapshotJson
        if (_tmpConflictSnapshotJson == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpConflictSnapshotJson)
        }
        val _tmpLastSyncError: String? = entity.lastSyncError
        if (_tmpLastSyncError == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLastSyncError)
        }
        // localUpdatedAt is non-null and is the sort key that findNeedingSync uses to queue the
        // oldest rows first.
        statement.bindLong(11, entity.localUpdatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<LocalNoteMediaSyncEntity>() {
      // The UPDATE rewrites all eleven columns, syncKey included, and finds the row by syncKey.
      // Because the WHERE uses the entity's own key, an upsert can never change a row's syncKey;
      // only rebindNote and transferNoteMediaSync do that.
      protected override fun createQuery(): String =
          "UPDATE `local_note_media_sync` SET `syncKey` = ?,`localOwnerUserId` = ?,`noteLocalKey` = ?,`noteId` = ?,`remoteVersion` = ?,`remoteUpdatedAt` = ?,`syncStateRaw` = ?,`pendingSnapshotJson` = ?,`conflictSnapshotJson` = ?,`lastSyncError` = ?,`localUpdatedAt` = ? WHERE `syncKey` = ?"

      // Positions 1 to 11 repeat the insert binding exactly, and position 12 feeds the WHERE
      // clause.
      protected override fun bind(statement: SQLiteStatement, entity: LocalNoteMediaSyncEntity) {
        statement.bindText(1, entity.syncKey)
        statement.bindText(2, entity.localOwnerUserId)
        statement.bindText(3, entity.noteLocalKey)
        val _tmpNoteId: String? = entity.noteId
        if (_tmpNoteId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpNoteId)
        }
        val _tmpRemoteVersion: Long? = entity.remoteVersion
        if (_tmpRemoteVersion == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpRemoteVersion)
        }
        val _tmpRemoteUpdatedAt: Long? = entity.remoteUpdatedAt
        if (_tmpRemoteUpdatedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpRemoteUpdatedAt)
        }
        statement.bindText(7, entity.syncStateRaw)
        val _tmpPendingSnapshotJson: String? = entity.pendingSnapshotJson
        if (_tmpPendingSnapshotJson == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPendingSnapshotJson)
        }
        val _tmpConflictSnapshotJson: String? = entity.conflictSnapshotJson
        if (_tmpConflictSnapshotJson == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpConflictSnapshotJson)
        }
        val _tmpLastSyncError: String? = entity.lastSyncError
        if (_tmpLastSyncError == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLastSyncError)
        }
        statement.bindLong(11, entity.localUpdatedAt)
        // The same syncKey is bound a second time for the WHERE. For example, an entity with
        // syncKey "k1" whose insert conflicts gets every column overwritten in the row where
        // syncKey = "k1".
        statement.bindText(12, entity.syncKey)
      }
    })
  }

  /**
   * Runs as a write (readOnly false) inside a transaction, so the insert attempt and any fallback
   * update share one transaction. Calling this twice with the same syncKey leaves one row holding
   * the second entity's values.
   */
  public override suspend fun upsert(entity: LocalNoteMediaSyncEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfLocalNoteMediaSyncEntity.upsert(_connection, entity)
  }

  /**
   * Returns the first row for this owner and local note key, or null if there is none. The query
   * has LIMIT 1 and no ORDER BY, so if several rows share the pair, SQLite does not define which
   * one comes back.
   */
  public override suspend fun findForNote(localOwnerUserId: String, noteLocalKey: String):
      LocalNoteMediaSyncEntity? {
    // trimMargin strips everything up to and including each '|', leaving a leading blank line and
    // indentation in the SQL text. SQLite ignores this whitespace.
    val _sql: String = """
        |
        |        SELECT *
        |        FROM local_note_media_sync
        |        WHERE localOwnerUserId = ?
        |          AND noteLocalKey = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    // The flags are readOnly true and inTransaction false, so this read can run on a read
    // connection alongside other reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments bind in the order their '?' placeholders appear: owner first, then note key.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, noteLocalKey)
        // Columns are looked up by name because the query uses SELECT *. getColumnIndexOrThrow
        // throws if a column is missing, so a table without one of these eleven columns fails here
        // rather than returning partial data.
        val _columnIndexOfSyncKey: Int = getColumnIndexOrThrow(_stmt, "syncKey")
        val _columnIndexOfLocalOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "localOwnerUserId")
        val _columnIndexOfNoteLocalKey: Int = getColumnIndexOrThrow(_stmt, "noteLocalKey")
        val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
        val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
        val _columnIndexOfSyncStateRaw: Int = getColumnIndexOrThrow(_stmt, "syncStateRaw")
        val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
        val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
        val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
        // A single step is enough because of LIMIT 1. step returns false when nothing matched,
        // which leads to the null branch.
        val _result: LocalNoteMediaSyncEntity?
        if (_stmt.step()) {
          val _tmpSyncKey: String
          _tmpSyncKey = _stmt.getText(_columnIndexOfSyncKey)
          val _tmpLocalOwnerUserId: String
          _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
          val _tmpNoteLocalKey: String
          _tmpNoteLocalKey = _stmt.getText(_columnIndexOfNoteLocalKey)
          // Nullable columns are checked with isNull before reading. Calling getText or getLong
          // directly on a NULL would give an empty string or 0 instead of null.
          val _tmpNoteId: String?
          if (_stmt.isNull(_columnIndexOfNoteId)) {
            _tmpNoteId = null
          } else {
            _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
          }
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
          // Non-null columns are read without a null check, which relies on the table never
          // holding NULL in them.
          val _tmpSyncStateRaw: String
          _tmpSyncStateRaw = _stmt.getText(_columnIndexOfSyncStateRaw)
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
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          val _tmpLocalUpdatedAt: Long
          _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
          // The constructor arguments follow the entity's parameter order, which matches the
          // column order used by the adapters.
          _result = LocalNoteMediaSyncEntity(_tmpSyncKey, _tmpLocalOwnerUserId, _tmpNoteLocalKey,
              _tmpNoteId, _tmpRemoteVersion, _tmpRemoteUpdatedAt, _tmpSyncStateRaw,
              _tmpPendingSnapshotJson, _tmpConflictSnapshotJson, _tmpLastSyncError,
              _tmpLocalUpdatedAt)
        } else {
          // No matching row leads here, so callers see null rather than an exception.
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a bind or a column lookup throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same lookup and mapping as findForNote, but matched on the server-side noteId. Rows whose
   * noteId is NULL never match, because NULL = ? is never true in SQL.
   */
  public override suspend fun findByNoteId(localOwnerUserId: String, noteId: String):
      LocalNoteMediaSyncEntity? {
    val _sql: String = """
        |
        |        SELECT *
        |        FROM local_note_media_sync
        |        WHERE localOwnerUserId = ?
        |          AND noteId = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        // noteId is bound as text; the parameter type does not allow null.
        _stmt.bindText(_argIndex, noteId)
        val _columnIndexOfSyncKey: Int = getColumnIndexOrThrow(_stmt, "syncKey")
        val _columnIndexOfLocalOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "localOwnerUserId")
        val _columnIndexOfNoteLocalKey: Int = getColumnIndexOrThrow(_stmt, "noteLocalKey")
        val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
        val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
        val _columnIndexOfSyncStateRaw: Int = getColumnIndexOrThrow(_stmt, "syncStateRaw")
        val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
        val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
        val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
        val _result: LocalNoteMediaSyncEntity?
        if (_stmt.step()) {
          val _tmpSyncKey: String
          _tmpSyncKey = _stmt.getText(_columnIndexOfSyncKey)
          val _tmpLocalOwnerUserId: String
          _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
          val _tmpNoteLocalKey: String
          _tmpNoteLocalKey = _stmt.getText(_columnIndexOfNoteLocalKey)
          val _tmpNoteId: String?
          if (_stmt.isNull(_columnIndexOfNoteId)) {
            _tmpNoteId = null
          } else {
            _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
          }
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
          val _tmpSyncStateRaw: String
          _tmpSyncStateRaw = _stmt.getText(_columnIndexOfSyncStateRaw)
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
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          val _tmpLocalUpdatedAt: Long
          _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
          _result = LocalNoteMediaSyncEntity(_tmpSyncKey, _tmpLocalOwnerUserId, _tmpNoteLocalKey,
              _tmpNoteId, _tmpRemoteVersion, _tmpRemoteUpdatedAt, _tmpSyncStateRaw,
              _tmpPendingSnapshotJson, _tmpConflictSnapshotJson, _tmpLastSyncError,
              _tmpLocalUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns up to limit rows for the owner whose state is 'pending' or 'waiting', oldest
   * localUpdatedAt first. With limit 0 the list is empty. A negative limit removes the cap, since
   * SQLite treats a negative LIMIT as unbounded.
   */
  public override suspend fun findNeedingSync(localOwnerUserId: String, limit: Int):
      List<LocalNoteMediaSyncEntity> {
    // Rows in 'syncing' are left out here. resetInterruptedSync is what turns them back into
    // 'waiting' so this query picks them up again.
    val _sql: String = """
        |
        |        SELECT *
        |        FROM local_note_media_sync
        |        WHERE localOwnerUserId = ?
        |          AND syncStateRaw IN ('pending', 'waiting')
        |        ORDER BY localUpdatedAt ASC
        |        LIMIT ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        // The Int limit is widened to Long because SQLite binds integers as 64-bit values.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfSyncKey: Int = getColumnIndexOrThrow(_stmt, "syncKey")
        val _columnIndexOfLocalOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "localOwnerUserId")
        val _columnIndexOfNoteLocalKey: Int = getColumnIndexOrThrow(_stmt, "noteLocalKey")
        val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
        val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
        val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
        val _columnIndexOfSyncStateRaw: Int = getColumnIndexOrThrow(_stmt, "syncStateRaw")
        val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
        val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
        val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
        // Rows come back in SQL order, so the list keeps the ascending localUpdatedAt order. For
        // example, rows stamped 300, 100 and 200 with limit 2 return those stamped 100 and 200.
        val _result: MutableList<LocalNoteMediaSyncEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LocalNoteMediaSyncEntity
          val _tmpSyncKey: String
          _tmpSyncKey = _stmt.getText(_columnIndexOfSyncKey)
          val _tmpLocalOwnerUserId: String
          _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
          val _tmpNoteLocalKey: String
          _tmpNoteLocalKey = _stmt.getText(_columnIndexOfNoteLocalKey)
          val _tmpNoteId: String?
          if (_stmt.isNull(_columnIndexOfNoteId)) {
            _tmpNoteId = null
          } else {
            _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
          }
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
          val _tmpSyncStateRaw: String
          _tmpSyncStateRaw = _stmt.getText(_columnIndexOfSyncStateRaw)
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
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          val _tmpLocalUpdatedAt: Long
          _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
          _item = LocalNoteMediaSyncEntity(_tmpSyncKey, _tmpLocalOwnerUserId, _tmpNoteLocalKey,
              _tmpNoteId, _tmpRemoteVersion, _tmpRemoteUpdatedAt, _tmpSyncStateRaw,
              _tmpPendingSnapshotJson, _tmpConflictSnapshotJson, _tmpLastSyncError,
              _tmpLocalUpdatedAt)
          // Each row becomes a new entity, so later steps do not affect items already in the list.
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row for the owner and local note key, which can be several or none. No error is
   * raised and no count is returned.
   */
  public override suspend fun deleteForNote(localOwnerUserId: String, noteLocalKey: String): Unit {
    val _sql: String = """
        |
        |        DELETE FROM local_note_media_sync
        |        WHERE localOwnerUserId = ?
        |          AND noteLocalKey = ?
        |        
        """.trimMargin()
    // The write runs in a transaction with readOnly false, so the delete is atomic with respect to
    // other writers.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, noteLocalKey)
        // One step runs a DELETE to completion. Its boolean result is not needed because the
        // statement yields no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves the owner's rows from oldNoteLocalKey to newNoteLocalKey, replacing syncKey and noteId
   * and restamping localUpdatedAt, without touching the sync state or snapshots.
   */
  public override suspend fun rebindNote(
    localOwnerUserId: String,
    oldNoteLocalKey: String,
    newNoteLocalKey: String,
    newSyncKey: String,
    noteId: String?,
    updatedAt: Long,
  ): Unit {
    val _sql: String = """
        |
        |        UPDATE local_note_media_sync
        |        SET
        |            syncKey = ?,
        |            noteLocalKey = ?,
        |            noteId = ?,
        |            localUpdatedAt = ?
        |        WHERE localOwnerUserId = ?
        |          AND noteLocalKey = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The SET values take placeholders 1 to 4 and the WHERE takes 5 and 6. This order has to
        // follow the SQL text, so reordering either one means rebinding both.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, newSyncKey)
        _argIndex = 2
        _stmt.bindText(_argIndex, newNoteLocalKey)
        _argIndex = 3
        // A null noteId is bound as NULL, which clears the stored server id. After that,
        // findByNoteId can no longer find the row.
        if (noteId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, noteId)
        }
        _argIndex = 4
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 5
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 6
        _stmt.bindText(_argIndex, oldNoteLocalKey)
        // If no row has oldNoteLocalKey, the update changes nothing, and the caller is not told.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every 'syncing' row of the owner to 'waiting' and stamps it with updatedAt. Rows in
   * any other state are left alone.
   */
  public override suspend fun resetInterruptedSync(localOwnerUserId: String, updatedAt: Long):
      Unit {
    // The new timestamp moves reset rows behind older queued rows. For example, a pending row at
    // 100 and a reset row given updatedAt 500 come out of findNeedingSync in that order.
    val _sql: String = """
        |
        |        UPDATE local_note_media_sync
        |        SET
        |            syncStateRaw = 'waiting',
        |            localUpdatedAt = ?
        |        WHERE localOwnerUserId = ?
        |          AND syncStateRaw = 'syncing'
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // updatedAt fills the SET placeholder, which comes before the owner in the WHERE, so it
        // binds first.
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, localOwnerUserId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reassigns a note's rows from guestLocalOwnerId to accountUserId, replacing syncKey and
   * noteLocalKey and restamping localUpdatedAt. It returns how many rows moved, which is 0 when
   * the guest has no row for oldNoteLocalKey.
   */
  public override suspend fun transferNoteMediaSync(
    guestLocalOwnerId: String,
    accountUserId: String,
    oldNoteLocalKey: String,
    newNoteLocalKey: String,
    newSyncKey: String,
    updatedAt: Long,
  ): Int {
    // noteId, the sync state and the snapshots are left as they are, so pending work carries over
    // to the new owner.
    val _sql: String = """
        |
        |    UPDATE local_note_media_sync
        |    SET syncKey = ?,
        |        localOwnerUserId = ?,
        |        noteLocalKey = ?,
        |        localUpdatedAt = ?
        |    WHERE localOwnerUserId = ?
        |      AND noteLocalKey = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders 1 to 4 are the new values and 5 to 6 select the guest's rows. Swapping
        // accountUserId and guestLocalOwnerId would update the wrong owner's rows.
        _stmt.bindText(_argIndex, newSyncKey)
        _argIndex = 2
        _stmt.bindText(_argIndex, accountUserId)
        _argIndex = 3
        _stmt.bindText(_argIndex, newNoteLocalKey)
        _argIndex = 4
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 5
        _stmt.bindText(_argIndex, guestLocalOwnerId)
        _argIndex = 6
        _stmt.bindText(_argIndex, oldNoteLocalKey)
        _stmt.step()
        // The changed-row count is read on the same connection right after step and before any
        // other statement, so it reflects only this UPDATE and becomes the method's Int result.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * All entity fields are String or Long, which SQLite stores directly, so this DAO needs no type
   * converters and reports an empty list.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
