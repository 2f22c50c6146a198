/*
 * Maps rows of the local_rooms table to and from LocalRoomEntity for the LocalRoomDao interface,
 * running every query on a connection obtained through performSuspending on the given
 * RoomDatabase. Inserts go through an EntityInsertAdapter built once in the constructor, which
 * binds entity fields to positional parameters. Lookups prepare SQL, bind arguments, find column
 * indexes by name, step the statement and build entities, and always close the statement in a
 * finally block. Reads run read-only outside a transaction, while writes run inside one.
 */
package top.role.android.core.database.note.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import top.role.android.core.database.note.entity.LocalRoomEntity

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class LocalRoomDao_Impl(
  __db: RoomDatabase,
) : LocalRoomDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLocalRoomEntity: EntityInsertAdapter<LocalRoomEntity>
  init {
    this.__db = __db
    // The adapter is created once and reused by every insert call, so its SQL and bind logic must
    // stay in step with each other.
    this.__insertAdapterOfLocalRoomEntity = object : EntityInsertAdapter<LocalRoomEntity>() {
      // OR ABORT means a row that breaks a key or unique constraint raises an error,
      // and the existing row is left unchanged.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `local_rooms` (`localRoomId`,`identityKey`,`remoteUserId`,`createdAt`,`lastActiveAt`) VALUES (?,?,?,?,?)"

      // Parameter indexes 1 to 5 follow the column list in createQuery, so reordering either one
      // without the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: LocalRoomEntity) {
        statement.bindText(1, entity.localRoomId)
        statement.bindText(2, entity.identityKey)
        val _tmpRemoteUserId: String? = entity.remoteUserId
        // remoteUserId is the only nullable field, so it needs an explicit bindNull, while the
        // other fields are always bound as text or long.
        if (_tmpRemoteUserId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpRemoteUserId)
        }
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.lastActiveAt)
      }
    }
  }

  /**
   * The flags mean not read-only and inside a transaction; for a duplicate the insert throws
   * rather than returning a row id.
   */
  public override suspend fun insert(room: LocalRoomEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfLocalRoomEntity.insertAndReturnId(_connection, room)
    _result
  }

  /**
   * Read-only and without a transaction; it returns null when no row has this identityKey.
   */
  public override suspend fun findByIdentityKey(identityKey: String): LocalRoomEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = """
        |
        |        SELECT * FROM local_rooms
        |        WHERE identityKey = ?
        |        LIMIT 1
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, identityKey)
      // Indexes are looked up by name from the SELECT * result, so a missing column throws here
      // rather than yielding a wrong value later.
      val _cursorIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
      val _cursorIndexOfIdentityKey: Int = getColumnIndexOrThrow(_stmt, "identityKey")
      val _cursorIndexOfRemoteUserId: Int = getColumnIndexOrThrow(_stmt, "remoteUserId")
      val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _cursorIndexOfLastActiveAt: Int = getColumnIndexOrThrow(_stmt, "lastActiveAt")
      val _result: LocalRoomEntity?
      if (_stmt.step()) {
        val _tmpLocalRoomId: String
        _tmpLocalRoomId = _stmt.getText(_cursorIndexOfLocalRoomId)
        val _tmpIdentityKey: String
        _tmpIdentityKey = _stmt.getText(_cursorIndexOfIdentityKey)
        val _tmpRemoteUserId: String?
        if (_stmt.isNull(_cursorIndexOfRemoteUserId)) {
          _tmpRemoteUserId = null
        } else {
          _tmpRemoteUserId = _stmt.getText(_cursorIndexOfRemoteUserId)
        }
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt)
        val _tmpLastActiveAt: Long
        _tmpLastActiveAt = _stmt.getLong(_cursorIndexOfLastActiveAt)
        _result = LocalRoomEntity(_tmpLocalRoomId,_tmpIdentityKey,_tmpRemoteUserId,_tmpCreatedAt,_tmpLastActiveAt)
      } else {
        _result = null
      }
      _result
    } finally {
      // Closing in finally releases the statement even when binding, column lookup or reading
      // throws.
      _stmt.close()
    }
  }

  /**
   * This follows the same pattern as findByIdentityKey, but matches on localRoomId, the first
   * column in the insert list.
   */
  public override suspend fun findById(localRoomId: String): LocalRoomEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = """
        |
        |        SELECT * FROM local_rooms
        |        WHERE localRoomId = ?
        |        LIMIT 1
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, localRoomId)
      val _cursorIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
      val _cursorIndexOfIdentityKey: Int = getColumnIndexOrThrow(_stmt, "identityKey")
      val _cursorIndexOfRemoteUserId: Int = getColumnIndexOrThrow(_stmt, "remoteUserId")
      val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _cursorIndexOfLastActiveAt: Int = getColumnIndexOrThrow(_stmt, "lastActiveAt")
      val _result: LocalRoomEntity?
      if (_stmt.step()) {
        val _tmpLocalRoomId: String
        _tmpLocalRoomId = _stmt.getText(_cursorIndexOfLocalRoomId)
        val _tmpIdentityKey: String
        _tmpIdentityKey = _stmt.getText(_cursorIndexOfIdentityKey)
        val _tmpRemoteUserId: String?
        if (_stmt.isNull(_cursorIndexOfRemoteUserId)) {
          _tmpRemoteUserId = null
        } else {
          _tmpRemoteUserId = _stmt.getText(_cursorIndexOfRemoteUserId)
        }
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt)
        val _tmpLastActiveAt: Long
        _tmpLastActiveAt = _stmt.getLong(_cursorIndexOfLastActiveAt)
        _result = LocalRoomEntity(_tmpLocalRoomId,_tmpIdentityKey,_tmpRemoteUserId,_tmpCreatedAt,_tmpLastActiveAt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Because SQL NULL never equals a value, rows whose remoteUserId is NULL are never returned
   * here.
   */
  public override suspend fun findByRemoteUserId(remoteUserId: String): LocalRoomEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = """
        |
        |        SELECT * FROM local_rooms
        |        WHERE remoteUserId = ?
        |        LIMIT 1
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, remoteUserId)
      val _cursorIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
      val _cursorIndexOfIdentityKey: Int = getColumnIndexOrThrow(_stmt, "identityKey")
      val _cursorIndexOfRemoteUserId: Int = getColumnIndexOrThrow(_stmt, "remoteUserId")
      val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _cursorIndexOfLastActiveAt: Int = getColumnIndexOrThrow(_stmt, "lastActiveAt")
      val _result: LocalRoomEntity?
      if (_stmt.step()) {
        val _tmpLocalRoomId: String
        _tmpLocalRoomId = _stmt.getText(_cursorIndexOfLocalRoomId)
        val _tmpIdentityKey: String
        _tmpIdentityKey = _stmt.getText(_cursorIndexOfIdentityKey)
        val _tmpRemoteUserId: String?
        if (_stmt.isNull(_cursorIndexOfRemoteUserId)) {
          _tmpRemoteUserId = null
        } else {
          _tmpRemoteUserId = _stmt.getText(_cursorIndexOfRemoteUserId)
        }
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt)
        val _tmpLastActiveAt: Long
        _tmpLastActiveAt = _stmt.getLong(_cursorIndexOfLastActiveAt)
        _result = LocalRoomEntity(_tmpLocalRoomId,_tmpIdentityKey,_tmpRemoteUserId,_tmpCreatedAt,_tmpLastActiveAt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Every row is returned oldest-created first; for example, rows with createdAt 300, 100 and
   * 200 come back as 100, 200, 300, and ties keep no fixed order.
   */
  public override suspend fun listAll(): List<LocalRoomEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = """
        |
        |        SELECT * FROM local_rooms
        |        ORDER BY createdAt ASC
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _cursorIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
      val _cursorIndexOfIdentityKey: Int = getColumnIndexOrThrow(_stmt, "identityKey")
      val _cursorIndexOfRemoteUserId: Int = getColumnIndexOrThrow(_stmt, "remoteUserId")
      val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _cursorIndexOfLastActiveAt: Int = getColumnIndexOrThrow(_stmt, "lastActiveAt")
      val _result: MutableList<LocalRoomEntity> = mutableListOf()
      // Each step moves to the next row until it returns false, so an empty table gives an empty
      // list, not null.
      while (_stmt.step()) {
        val _item: LocalRoomEntity
        val _tmpLocalRoomId: String
        _tmpLocalRoomId = _stmt.getText(_cursorIndexOfLocalRoomId)
        val _tmpIdentityKey: String
        _tmpIdentityKey = _stmt.getText(_cursorIndexOfIdentityKey)
        val _tmpRemoteUserId: String?
        if (_stmt.isNull(_cursorIndexOfRemoteUserId)) {
          _tmpRemoteUserId = null
        } else {
          _tmpRemoteUserId = _stmt.getText(_cursorIndexOfRemoteUserId)
        }
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt)
        val _tmpLastActiveAt: Long
        _tmpLastActiveAt = _stmt.getLong(_cursorIndexOfLastActiveAt)
        _item = LocalRoomEntity(_tmpLocalRoomId,_tmpIdentityKey,_tmpRemoteUserId,_tmpCreatedAt,_tmpLastActiveAt)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes run inside a transaction; an unknown localRoomId updates zero rows and raises no error.
   */
  public override suspend fun updateLastActiveAt(localRoomId: String, timestamp: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE local_rooms
        |        SET lastActiveAt = ?
        |        WHERE localRoomId = ?
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Placeholders are numbered in the order they appear in the SQL, so the timestamp in SET
      // takes index 1 and the id in WHERE takes index 2.
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 2
      _stmt.bindText(_argIndex, localRoomId)
      // A single step executes the UPDATE; it returns no rows, so the result is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to a text or long binding, so no type
     * converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
