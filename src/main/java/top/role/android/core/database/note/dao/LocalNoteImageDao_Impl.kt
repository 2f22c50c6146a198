/*
 * Keeps per-note image rows in the local_note_images table through Room and implements
 * LocalNoteImageDao on them. Every method gets its connection from performSuspending or
 * createFlow. Writes use a writable connection inside a transaction, and one-shot reads use a
 * read-only connection without one. The two observe methods return Flows that run their query
 * again whenever the table changes. Reads turn each result row into a LocalNoteImageEntity, using
 * isNull checks for nullable columns. The upload-state updates take the state values as text
 * parameters, and the Int-returning ones give the changed-row count so a caller can tell whether a
 * guarded change took place.
 */
package top.role.android.core.database.note.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import top.role.android.core.database.note.entity.LocalNoteImageEntity

/**
 * Implements LocalNoteImageDao over one RoomDatabase. Apart from the database handle it holds only
 * the two statement adapters built in init, so the same instance can serve every call.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class LocalNoteImageDao_Impl(
  __db: RoomDatabase,
) : LocalNoteImageDao {
  /**
   * Database that every method borrows a connection from. The connection is held only while that
   * method's block runs.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter whose SQL names all fourteen columns. Its bind step must keep the same order,
   * because placeholders are matched by position, not by name.
   */
  private val __insertAdapterOfLocalNoteImageEntity: EntityInsertAdapter<LocalNoteImageEntity>

  /**
   * Update adapter that writes every column of the row whose localImageId equals the entity's. It
   * binds that id once more as the last parameter for the WHERE clause.
   */
  private val __updateAdapterOfLocalNoteImageEntity: EntityDeleteOrUpdateAdapter<LocalNoteImageEntity>
  /**
   * Both adapters are assigned here, so insert and update always find them built.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfLocalNoteImageEntity = object : EntityInsertAdapter<LocalNoteImageEntity>() {
      // Under OR ABORT, a row that breaks a table constraint, such as a repeated key, fails this
      // statement with an exception and undoes this statement's own changes. There is no
      // replace-or-ignore fallback.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `local_note_images` (`localImageId`,`localRoomId`,`localNoteId`,`imageId`,`localPath`,`mime`,`width`,`height`,`bytes`,`uploadState`,`uploadError`,`position`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameters 1 to 14 follow the column list one to one. Nullable fields bind SQL NULL
      // instead of a value, and Int fields are widened to Long for bindLong.
      protected override fun bind(statement: SQLiteStatement, entity: LocalNoteImageEntity) {
        statement.bindText(1, entity.localImageId)
        statement.bindText(2, entity.localRoomId)
        statement.bindText(3, entity.localNoteId)
        val _tmpImageId: String? = entity.imageId
        if (_tmpImageId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpImageId)
        }
        statement.bindText(5, entity.localPath)
        statement.bindText(6, entity.mime)
        // width and height are optional. A null dimension is stored as NULL, not 0, so a reader
        // can tell an unknown size from a zero one.
        val _tmpWidth: Int? = entity.width
        if (_tmpWidth == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpWidth.toLong())
        }
        val _tmpHeight: Int? = entity.height
        if (_tmpHeight == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpHeight.toLong())
        }
        statement.bindLong(9, entity.bytes)
        statement.bindText(10, entity.uploadState)
        val _tmpUploadError: String? = entity.uploadError
        if (_tmpUploadError == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpUploadError)
        }
        // position is an Int widened to Long here, and every read narrows it back with toInt.
        statement.bindLong(12, entity.position.toLong())
        statement.bindLong(13, entity.createdAt)
        statement.bindLong(14, entity.updatedAt)
      }
    }
    this.__updateAdapterOfLocalNoteImageEntity = object : EntityDeleteOrUpdateAdapter<LocalNoteImageEntity>() {
      // Every column is rewritten, so the entity passed in must hold the full current row. Any
      // stale field overwrites what the table has. If no row has this localImageId, nothing
      // changes and no error is raised.
      protected override fun createQuery(): String = "UPDATE OR ABORT `local_note_images` SET `localImageId` = ?,`localRoomId` = ?,`localNoteId` = ?,`imageId` = ?,`localPath` = ?,`mime` = ?,`width` = ?,`height` = ?,`bytes` = ?,`uploadState` = ?,`uploadError` = ?,`position` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `localImageId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LocalNoteImageEntity) {
        statement.bindText(1, entity.localImageId)
        statement.bindText(2, entity.localRoomId)
        statement.bindText(3, entity.localNoteId)
        val _tmpImageId: String? = entity.imageId
        if (_tmpImageId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpImageId)
        }
        statement.bindText(5, entity.localPath)
        statement.bindText(6, entity.mime)
        val _tmpWidth: Int? = entity.width
        if (_tmpWidth == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpWidth.toLong())
        }
        val _tmpHeight: Int? = entity.height
        if (_tmpHeight == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpHeight.toLong())
        }
        statement.bindLong(9, entity.bytes)
        statement.bindText(10, entity.uploadState)
        val _tmpUploadError: String? = entity.uploadError
        if (_tmpUploadError == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpUploadError)
        }
        statement.bindLong(12, entity.position.toLong())
        statement.bindLong(13, entity.createdAt)
        statement.bindLong(14, entity.updatedAt)
        // The localImageId bound first is written back unchanged, and this final copy selects the
        // row. The key therefore never changes through this adapter.
        statement.bindText(15, entity.localImageId)
      }
    }
  }

  /**
   * Runs the insert adapter on a writable connection inside a transaction. A constraint failure
   * comes out of this call as an exception.
   */
  public override suspend fun insert(image: LocalNoteImageEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLocalNoteImageEntity.insert(_connection, image)
  }

  /**
   * handle counts the rows it changed, but that count is dropped here, so the caller cannot tell
   * an update that matched nothing from one that succeeded.
   */
  public override suspend fun update(image: LocalNoteImageEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfLocalNoteImageEntity.handle(_connection, image)
  }

  /**
   * Returns a Flow that runs the query when collected and again each time Room sees
   * local_note_images change. Each time it emits one note's images in ascending position. A write
   * anywhere in that table, even for another note or room, causes a fresh query and emission.
   */
  public override fun observeByNote(localRoomId: String, localNoteId: String): Flow<List<LocalNoteImageEntity>> {
    val _sql: String = """
        |
        |        SELECT * FROM local_note_images
        |        WHERE localRoomId = ?
        |          AND localNoteId = ?
        |        ORDER BY position ASC
        |    
        """.trimMargin()
    // The false argument keeps the query out of a transaction. The table list names what Room
    // watches to decide when to run the block again.
    return createFlow(__db, false, arrayOf("local_note_images")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // try/finally closes the prepared statement even if a column lookup or the row mapping
      // throws.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localRoomId)
        _argIndex = 2
        _stmt.bindText(_argIndex, localNoteId)
        // Column indexes are looked up once per run, not once per row. getColumnIndexOrThrow
        // throws if the result lacks a column the entity needs.
        val _columnIndexOfLocalImageId: Int = getColumnIndexOrThrow(_stmt, "localImageId")
        val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
        val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "imageId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfUploadState: Int = getColumnIndexOrThrow(_stmt, "uploadState")
        val _columnIndexOfUploadError: Int = getColumnIndexOrThrow(_stmt, "uploadError")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Rows are appended in the order the query returns them, so the list keeps the ORDER BY
        // position order. Images that share a position have no set order between them.
        val _result: MutableList<LocalNoteImageEntity> = mutableListOf()
        // step returns false after the last row, so a note with no images yields an empty list,
        // not null.
        while (_stmt.step()) {
          val _item: LocalNoteImageEntity
          val _tmpLocalImageId: String
          _tmpLocalImageId = _stmt.getText(_columnIndexOfLocalImageId)
          val _tmpLocalRoomId: String
          _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
          val _tmpLocalNoteId: String
          _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
          // Each nullable column is tested with isNull first, so a SQL NULL becomes a Kotlin null
          // instead of text.
          val _tmpImageId: String?
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _tmpImageId = null
          } else {
            _tmpImageId = _stmt.getText(_columnIndexOfImageId)
          }
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpWidth: Int?
          if (_stmt.isNull(_columnIndexOfWidth)) {
            _tmpWidth = null
          } else {
            // SQLite integers are read as Long and narrowed to Int for width, height and position.
            // bytes, createdAt and updatedAt stay Long.
            _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(_columnIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          }
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpUploadState: String
          _tmpUploadState = _stmt.getText(_columnIndexOfUploadState)
          val _tmpUploadError: String?
          if (_stmt.isNull(_columnIndexOfUploadError)) {
            _tmpUploadError = null
          } else {
            _tmpUploadError = _stmt.getText(_columnIndexOfUploadError)
          }
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = LocalNoteImageEntity(localImageId = _tmpLocalImageId, localRoomId = _tmpLocalRoomId,
              localNoteId = _tmpLocalNoteId, imageId = _tmpImageId, localPath = _tmpLocalPath,
              mime = _tmpMime, width = _tmpWidth, height = _tmpHeight, bytes = _tmpBytes,
              uploadState = _tmpUploadState, uploadError = _tmpUploadError, position =
              _tmpPosition, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as observeByNote, but run once. Changes made after the call do not
   * show up in the returned list.
   */
  public override suspend fun listByNote(localRoomId: String, localNoteId: String): List<LocalNoteImageEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM local_note_images
        |        WHERE localRoomId = ?
        |          AND localNoteId = ?
        |        ORDER BY position ASC
        |    
        """.trimMargin()
    // The arguments ask for a read-only connection (true) with no transaction (false).
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localRoomId)
        _argIndex = 2
        _stmt.bindText(_argIndex, localNoteId)
        val _columnIndexOfLocalImageId: Int = getColumnIndexOrThrow(_stmt, "localImageId")
        val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
        val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "imageId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfUploadState: Int = getColumnIndexOrThrow(_stmt, "uploadState")
        val _columnIndexOfUploadError: Int = getColumnIndexOrThrow(_stmt, "uploadError")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<LocalNoteImageEntity> = mutableListOf()
        // Each step loads the next row, and the loop reads columns only through the indexes found
        // above.
        while (_stmt.step()) {
          val _item: LocalNoteImageEntity
          val _tmpLocalImageId: String
          _tmpLocalImageId = _stmt.getText(_columnIndexOfLocalImageId)
          val _tmpLocalRoomId: String
          _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
          val _tmpLocalNoteId: String
          _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
          val _tmpImageId: String?
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _tmpImageId = null
          } else {
            _tmpImageId = _stmt.getText(_columnIndexOfImageId)
          }
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpWidth: Int?
          if (_stmt.isNull(_columnIndexOfWidth)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(_columnIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          }
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpUploadState: String
          _tmpUploadState = _stmt.getText(_columnIndexOfUploadState)
          val _tmpUploadError: String?
          if (_stmt.isNull(_columnIndexOfUploadError)) {
            _tmpUploadError = null
          } else {
            _tmpUploadError = _stmt.getText(_columnIndexOfUploadError)
          }
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = LocalNoteImageEntity(localImageId = _tmpLocalImageId, localRoomId = _tmpLocalRoomId,
              localNoteId = _tmpLocalNoteId, imageId = _tmpImageId, localPath = _tmpLocalPath,
              mime = _tmpMime, width = _tmpWidth, height = _tmpHeight, bytes = _tmpBytes,
              uploadState = _tmpUploadState, uploadError = _tmpUploadError, position =
              _tmpPosition, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds one image by localImageId, but only within localRoomId. The same id under another room
   * gives null. LIMIT 1 stops the scan at the first match.
   */
  public override suspend fun findById(localRoomId: String, localImageId: String): LocalNoteImageEntity? {
    val _sql: String = """
        |
        |        SELECT * FROM local_note_images
        |        WHERE localImageId = ?
        |          AND localRoomId = ?
        |        LIMIT 1
        |    
        """.trimMargin()
    // Read-only connection without a transaction, as in the other one-shot reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding follows the SQL, which names localImageId before localRoomId. That is the
        // reverse of the method's parameter order.
        _stmt.bindText(_argIndex, localImageId)
        _argIndex = 2
        _stmt.bindText(_argIndex, localRoomId)
        val _columnIndexOfLocalImageId: Int = getColumnIndexOrThrow(_stmt, "localImageId")
        val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
        val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "imageId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfUploadState: Int = getColumnIndexOrThrow(_stmt, "uploadState")
        val _columnIndexOfUploadError: Int = getColumnIndexOrThrow(_stmt, "uploadError")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // _result is null when step finds no row. That is how a missing image is reported; no
        // exception is thrown.
        val _result: LocalNoteImageEntity?
        if (_stmt.step()) {
          val _tmpLocalImageId: String
          _tmpLocalImageId = _stmt.getText(_columnIndexOfLocalImageId)
          val _tmpLocalRoomId: String
          _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
          val _tmpLocalNoteId: String
          _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
          val _tmpImageId: String?
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _tmpImageId = null
          } else {
            _tmpImageId = _stmt.getText(_columnIndexOfImageId)
          }
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpWidth: Int?
          if (_stmt.isNull(_columnIndexOfWidth)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(_columnIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          }
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpUploadState: String
          _tmpUploadState = _stmt.getText(_columnIndexOfUploadState)
          val _tmpUploadError: String?
          if (_stmt.isNull(_columnIndexOfUploadError)) {
            _tmpUploadError = null
          } else {
            _tmpUploadError = _stmt.getText(_columnIndexOfUploadError)
          }
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = LocalNoteImageEntity(localImageId = _tmpLocalImageId, localRoomId =
              _tmpLocalRoomId, localNoteId = _tmpLocalNoteId, imageId = _tmpImageId, localPath
              = _tmpLocalPath, mime = _tmpMime, width = _tmpWidth, height = _tmpHeight, bytes =
              _tmpBytes, uploadState = _tmpUploadState, uploadError = _tmpUploadError, position
              = _tmpPosition, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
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
   * Lists one note's images whose uploadState equals any of the three given states, in position
   * order. The query only compares text. For example, with states P, F and R, a row in state U is
   * left out.
   */
  public override suspend fun findImagesToUpload(
    localRoomId: String,
    localNoteId: String,
    pendingState: String,
    failedState: String,
    remoteReadyState: String,
  ): List<LocalNoteImageEntity> {
    // The IN list has exactly three placeholders, so three values must always be bound. Passing
    // the same state twice just narrows the set.
    val _sql: String = """
        |
        |    SELECT * FROM local_note_images
        |    WHERE localRoomId = ?
        |      AND localNoteId = ?
        |      AND uploadState IN (
        |          ?,
        |          ?,
        |          ?
        |      )
        |    ORDER BY position ASC
        |
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bindings run in placeholder order: room, then note, then the three states.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localRoomId)
        _argIndex = 2
        _stmt.bindText(_argIndex, localNoteId)
        _argIndex = 3
        // The three state parameters fill the IN list, and their order within it does not change
        // the result.
        _stmt.bindText(_argIndex, pendingState)
        _argIndex = 4
        _stmt.bindText(_argIndex, failedState)
        _argIndex = 5
        _stmt.bindText(_argIndex, remoteReadyState)
        val _columnIndexOfLocalImageId: Int = getColumnIndexOrThrow(_stmt, "localImageId")
        val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
        val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "imageId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfUploadState: Int = getColumnIndexOrThrow(_stmt, "uploadState")
        val _columnIndexOfUploadError: Int = getColumnIndexOrThrow(_stmt, "uploadError")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<LocalNoteImageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LocalNoteImageEntity
          val _tmpLocalImageId: String
          _tmpLocalImageId = _stmt.getText(_columnIndexOfLocalImageId)
          val _tmpLocalRoomId: String
          _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
          val _tmpLocalNoteId: String
          _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
          val _tmpImageId: String?
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _tmpImageId = null
          } else {
            _tmpImageId = _stmt.getText(_columnIndexOfImageId)
          }
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpWidth: Int?
          if (_stmt.isNull(_columnIndexOfWidth)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(_columnIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          }
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpUploadState: String
          _tmpUploadState = _stmt.getText(_columnIndexOfUploadState)
          val _tmpUploadError: String?
          if (_stmt.isNull(_columnIndexOfUploadError)) {
            _tmpUploadError = null
          } else {
            _tmpUploadError = _stmt.getText(_columnIndexOfUploadError)
          }
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = LocalNoteImageEntity(localImageId = _tmpLocalImageId, localRoomId = _tmpLocalRoomId,
              localNoteId = _tmpLocalNoteId, imageId = _tmpImageId, localPath = _tmpLocalPath,
              mime = _tmpMime, width = _tmpWidth, height = _tmpHeight, bytes = _tmpBytes,
              uploadState = _tmpUploadState, uploadError = _tmpUploadError, position =
              _tmpPosition, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Applies the same three-state filter across every note in a room. Results come oldest createdAt
   * first and are capped at limit rows, whereas the per-note version orders by position and has no
   * cap.
   */
  public override suspend fun findImagesToUploadByRoom(
    localRoomId: String,
    limit: Int,
    pendingState: String,
    failedState: String,
    remoteReadyState: String,
  ): List<LocalNoteImageEntity> {
    // In SQLite, LIMIT 0 returns no rows and a negative LIMIT means no cap. So limit = 0 gives an
    // empty list and limit = -1 gives every match.
    val _sql: String = """
        |
        |    SELECT * FROM local_note_images
        |    WHERE localRoomId = ?
        |      AND uploadState IN (
        |          ?,
        |          ?,
        |          ?
        |      )
        |    ORDER BY createdAt ASC
        |    LIMIT ?
        |
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localRoomId)
        _argIndex = 2
        _stmt.bindText(_argIndex, pendingState)
        _argIndex = 3
        _stmt.bindText(_argIndex, failedState)
        _argIndex = 4
        _stmt.bindText(_argIndex, remoteReadyState)
        _argIndex = 5
        // limit is bound last because LIMIT ? is the final placeholder. It is widened to Long like
        // the other integer parameters.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfLocalImageId: Int = getColumnIndexOrThrow(_stmt, "localImageId")
        val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
        val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "imageId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfUploadState: Int = getColumnIndexOrThrow(_stmt, "uploadState")
        val _columnIndexOfUploadError: Int = getColumnIndexOrThrow(_stmt, "uploadError")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<LocalNoteImageEntity> = mutableListOf()
        // Rows with equal createdAt come back in an order SQLite does not fix.
        while (_stmt.step()) {
          val _item: LocalNoteImageEntity
          val _tmpLocalImageId: String
          _tmpLocalImageId = _stmt.getText(_columnIndexOfLocalImageId)
          val _tmpLocalRoomId: String
          _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
          val _tmpLocalNoteId: String
          _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
          val _tmpImageId: String?
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _tmpImageId = null
          } else {
            _tmpImageId = _stmt.getText(_columnIndexOfImageId)
          }
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpWidth: Int?
          if (_stmt.isNull(_columnIndexOfWidth)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(_columnIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          }
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpUploadState: String
          _tmpUploadState = _stmt.getText(_columnIndexOfUploadState)
          val _tmpUploadError: String?
          if (_stmt.isNull(_columnIndexOfUploadError)) {
            _tmpUploadError = null
          } else {
            _tmpUploadError = _stmt.getText(_columnIndexOfUploadError)
          }
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = LocalNoteImageEntity(localImageId = _tmpLocalImageId, localRoomId = _tmpLocalRoomId,
              localNoteId = _tmpLocalNoteId, imageId = _tmpImageId, localPath = _tmpLocalPath,
              mime = _tmpMime, width = _tmpWidth, height = _tmpHeight, bytes = _tmpBytes,
              uploadState = _tmpUploadState, uploadError = _tmpUploadError, position =
              _tmpPosition, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of one room's images in only two states, pendingState and remoteReadyState, oldest first.
   * Rows in a failed state are not included here, unlike in findImagesToUploadByRoom. The Flow
   * emits again after any write to local_note_images.
   */
  public override fun observePendingImagesByRoom(
    localRoomId: String,
    pendingState: String,
    remoteReadyState: String,
  ): Flow<List<LocalNoteImageEntity>> {
    val _sql: String = """
        |
        |    SELECT * FROM local_note_images
        |    WHERE localRoomId = ?
        |      AND uploadState IN (?, ?)
        |    ORDER BY createdAt ASC
        |
        """.trimMargin()
    // Not in a transaction, and invalidated by the whole table, the same as observeByNote.
    return createFlow(__db, false, arrayOf("local_note_images")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localRoomId)
        _argIndex = 2
        _stmt.bindText(_argIndex, pendingState)
        _argIndex = 3
        _stmt.bindText(_argIndex, remoteReadyState)
        val _columnIndexOfLocalImageId: Int = getColumnIndexOrThrow(_stmt, "localImageId")
        val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
        val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "imageId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfUploadState: Int = getColumnIndexOrThrow(_stmt, "uploadState")
        val _columnIndexOfUploadError: Int = getColumnIndexOrThrow(_stmt, "uploadError")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<LocalNoteImageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LocalNoteImageEntity
          val _tmpLocalImageId: String
          _tmpLocalImageId = _stmt.getText(_columnIndexOfLocalImageId)
          val _tmpLocalRoomId: String
          _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
          val _tmpLocalNoteId: String
          _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
          val _tmpImageId: String?
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _tmpImageId = null
          } else {
            _tmpImageId = _stmt.getText(_columnIndexOfImageId)
          }
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpWidth: Int?
          if (_stmt.isNull(_columnIndexOfWidth)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(_columnIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          }
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpUploadState: String
          _tmpUploadState = _stmt.getText(_columnIndexOfUploadState)
          val _tmpUploadError: String?
          if (_stmt.isNull(_columnIndexOfUploadError)) {
            _tmpUploadError = null
          } else {
            _tmpUploadError = _stmt.getText(_columnIndexOfUploadError)
          }
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = LocalNoteImageEntity(localImageId = _tmpLocalImageId, localRoomId = _tmpLocalRoomId,
              localNoteId = _tmpLocalNoteId, imageId = _tmpImageId, localPath = _tmpLocalPath,
              mime = _tmpMime, width = _tmpWidth, height = _tmpHeight, bytes = _tmpBytes,
              uploadState = _tmpUploadState, uploadError = _tmpUploadError, position =
              _tmpPosition, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one note's images that are in uploadedState and also have an imageId that is neither
   * NULL nor empty, in position order. A row marked uploaded but with no id is left out.
   */
  public override suspend fun findUploadedImagesByNote(
    localRoomId: String,
    localNoteId: String,
    uploadedState: String,
  ): List<LocalNoteImageEntity> {
    // The imageId tests are a second filter on top of the state match, so each returned entity has
    // a usable imageId.
    val _sql: String = """
        |
        |        SELECT * FROM local_note_images
        |        WHERE localRoomId = ?
        |          AND localNoteId = ?
        |          AND uploadState = ?
        |          AND imageId IS NOT NULL
        |          AND imageId != ''
        |        ORDER BY position ASC
        |    
        """.trimMargin()
    // Read-only connection. The list reflects the table at the moment of the call.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localRoomId)
        _argIndex = 2
        _stmt.bindText(_argIndex, localNoteId)
        _argIndex = 3
        // uploadedState is the only state accepted. A row in any other state is skipped even if it
        // has an imageId.
        _stmt.bindText(_argIndex, uploadedState)
        val _columnIndexOfLocalImageId: Int = getColumnIndexOrThrow(_stmt, "localImageId")
        val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
        val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "imageId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfUploadState: Int = getColumnIndexOrThrow(_stmt, "uploadState")
        val _columnIndexOfUploadError: Int = getColumnIndexOrThrow(_stmt, "uploadError")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<LocalNoteImageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LocalNoteImageEntity
          val _tmpLocalImageId: String
          _tmpLocalImageId = _stmt.getText(_columnIndexOfLocalImageId)
          val _tmpLocalRoomId: String
          _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
          val _tmpLocalNoteId: String
          _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
          val _tmpImageId: String?
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _tmpImageId = null
          } else {
            _tmpImageId = _stmt.getText(_columnIndexOfImageId)
          }
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpWidth: Int?
          if (_stmt.isNull(_columnIndexOfWidth)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(_columnIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          }
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpUploadState: String
          _tmpUploadState = _stmt.getText(_columnIndexOfUploadState)
          val _tmpUploadError: String?
          if (_stmt.isNull(_columnIndexOfUploadError)) {
            _tmpUploadError = null
          } else {
            _tmpUploadError = _stmt.getText(_columnIndexOfUploadError)
          }
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = LocalNoteImageEntity(localImageId = _tmpLocalImageId, localRoomId = _tmpLocalRoomId,
              localNoteId = _tmpLocalNoteId, imageId = _tmpImageId, localPath = _tmpLocalPath,
              mime = _tmpMime, width = _tmpWidth, height = _tmpHeight, bytes = _tmpBytes,
              uploadState = _tmpUploadState, uploadError = _tmpUploadError, position =
              _tmpPosition, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives the position for an image appended to the note: one more than the current highest, or 0
   * when the note has none. Example: positions 0, 1 and 4 give 5. With no rows, MAX is NULL,
   * COALESCE turns it into -1, and -1 + 1 = 0. Gaps in the numbering are not reused.
   */
  public override suspend fun nextPosition(localRoomId: String, localNoteId: String): Int {
    val _sql: String = """
        |
        |        SELECT COALESCE(MAX(position), -1) + 1
        |        FROM local_note_images
        |        WHERE localRoomId = ?
        |          AND localNoteId = ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localRoomId)
        _argIndex = 2
        _stmt.bindText(_argIndex, localNoteId)
        val _result: Int
        // An aggregate query always returns one row, so the else branch that returns 0 is only a
        // fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // The result is a single unnamed computed column, so it is read by index 0 and not
          // through getColumnIndexOrThrow.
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
   * Puts one image back in line for upload and returns the number of rows changed. The count is 0
   * when the image is missing from that room or is not in an eligible state.
   */
  public override suspend fun requeueImage(
    localRoomId: String,
    localImageId: String,
    failedState: String,
    pendingState: String,
    remoteReadyState: String,
    updatedAt: Long,
  ): Int {
    // A failed row with NULL imageId becomes pending. A remoteReady row keeps its state, but its
    // uploadError is still cleared and updatedAt set. Any other state, or failed with an imageId,
    // matches nothing and returns 0.
    val _sql: String = """
        |
        |    UPDATE local_note_images
        |    SET uploadState = CASE
        |            WHEN uploadState = ? THEN ?
        |            ELSE uploadState
        |        END,
        |        uploadError = NULL,
        |        updatedAt = ?
        |    WHERE localRoomId = ?
        |      AND localImageId = ?
        |      AND (
        |          (uploadState = ? AND imageId IS NULL)
        |          OR uploadState = ?
        |      )
        |
        """.trimMargin()
    // Writable connection inside a transaction, so the update and the count read after it happen
    // on the same connection with no other write between them.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // failedState is bound twice, first for the CASE test and again for the WHERE test. Both
        // come from the same argument, so a row matched as failed is always the one that turns
        // pending.
        _stmt.bindText(_argIndex, failedState)
        _argIndex = 2
        _stmt.bindText(_argIndex, pendingState)
        _argIndex = 3
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 4
        _stmt.bindText(_argIndex, localRoomId)
        _argIndex = 5
        _stmt.bindText(_argIndex, localImageId)
        _argIndex = 6
        _stmt.bindText(_argIndex, failedState)
        _argIndex = 7
        _stmt.bindText(_argIndex, remoteReadyState)
        // step runs the update once. The statement yields no rows.
        _stmt.step()
        // getTotalChangedRows reads the changed-row count of the last statement on this
        // connection. That is why it runs right after step and before the statement is closed.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets one image's position and updatedAt. Other images are not renumbered, so reordering
   * several images takes one call each. A missing row changes nothing, and no count is returned.
   */
  public override suspend fun updatePosition(
    localRoomId: String,
    localImageId: String,
    position: Int,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE local_note_images
        |        SET position = ?,
        |            updatedAt = ?
        |        WHERE localRoomId = ?
        |          AND localImageId = ?
        |    
        """.trimMargin()
    // Prepared on the connection passed into the block and closed in finally, so the statement
    // never outlives the transaction.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, position.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, localRoomId)
      _argIndex = 4
      _stmt.bindText(_argIndex, localImageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Moves every image in the room still in uploadingState back to pendingState, clears uploadError
   * and stamps updatedAt, all in one statement. Rows in other states are untouched, and if none
   * match, nothing happens.
   */
  public override suspend fun resetInterruptedUploads(
    localRoomId: String,
    pendingState: String,
    uploadingState: String,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE local_note_images
        |        SET uploadState = ?,
        |            uploadError = NULL,
        |            updatedAt = ?
        |        WHERE localRoomId = ?
        |          AND uploadState = ?
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // pendingState is the new value and uploadingState the filter. They are bound first and last
      // to match their places in the SQL.
      _stmt.bindText(_argIndex, pendingState)
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, localRoomId)
      _argIndex = 4
      _stmt.bindText(_argIndex, uploadingState)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes an upload outcome without checking the current state: uploadState, uploadError and
   * imageId are stored exactly as given. A null uploadError or imageId is stored as NULL, so
   * passing null for imageId clears any stored id.
   */
  public override suspend fun updateUploadResult(
    localRoomId: String,
    localImageId: String,
    uploadState: String,
    uploadError: String?,
    imageId: String?,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE local_note_images
        |        SET uploadState = ?,
        |            uploadError = ?,
        |            imageId = ?,
        |            updatedAt = ?
        |        WHERE localRoomId = ?
        |          AND localImageId = ?
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, uploadState)
      _argIndex = 2
      if (uploadError == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, uploadError)
      }
      _argIndex = 3
      // A non-null imageId replaces whatever id the row held before.
      if (imageId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, imageId)
      }
      _argIndex = 4
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 5
      _stmt.bindText(_argIndex, localRoomId)
      _argIndex = 6
      _stmt.bindText(_argIndex, localImageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Compare-and-set claim: the row becomes uploadingState only if it is in pendingState or
   * failedState and has no imageId. It returns 1 when this call claimed the image and 0 otherwise.
   * SQLite allows one writer at a time, so two callers cannot both get 1 for the same row. The
   * later one sees uploadingState and matches nothing.
   */
  public override suspend fun tryMarkUploading(
    localRoomId: String,
    localImageId: String,
    pendingState: String,
    failedState: String,
    uploadingState: String,
    updatedAt: Long,
  ): Int {
    // Example: a pending row with NULL imageId gives 1. An uploading row, or a failed row that
    // already has an imageId, gives 0 and is left unchanged.
    val _sql: String = """
        |
        |    UPDATE local_note_images
        |    SET uploadState = ?,
        |        uploadError = NULL,
        |        updatedAt = ?
        |    WHERE localRoomId = ?
        |      AND localImageId = ?
        |      AND uploadState IN (?, ?)
        |      AND imageId IS NULL
        |
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uploadingState)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, localRoomId)
        _argIndex = 4
        _stmt.bindText(_argIndex, localImageId)
        _argIndex = 5
        _stmt.bindText(_argIndex, pendingState)
        _argIndex = 6
        _stmt.bindText(_argIndex, failedState)
        _stmt.step()
        // The returned count is the only sign of success. The row itself is not read back.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes one image row within its room. An unknown id deletes nothing and raises no error. Only
   * the table row is removed, and nothing here touches the file at localPath.
   */
  public override suspend fun deleteById(localRoomId: String, localImageId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        DELETE FROM local_note_images
        |        WHERE localRoomId = ?
        |          AND localImageId = ?
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, localRoomId)
      _argIndex = 2
      _stmt.bindText(_argIndex, localImageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every image row of one note in one room with a single statement inside a transaction.
   * A note with no images changes nothing.
   */
  public override suspend fun deleteByNote(localRoomId: String, localNoteId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        DELETE FROM local_note_images
        |        WHERE localRoomId = ?
        |          AND localNoteId = ?
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, localRoomId)
      _argIndex = 2
      _stmt.bindText(_argIndex, localNoteId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Guarded finishing step: sets uploadState and imageId and clears uploadError only if the row
   * still holds expectedState. It returns the changed-row count, so 0 means the state had moved on
   * or the image was gone, and nothing was written. imageId here is non-null text, unlike in
   * updateUploadResult.
   */
  public override suspend fun markRemoteReady(
    localRoomId: String,
    localImageId: String,
    imageId: String,
    uploadState: String,
    expectedState: String,
    updatedAt: Long,
  ): Int {
    val _sql: String = """
        |
        |    UPDATE local_note_images
        |    SET uploadState = ?,
        |        uploadError = NULL,
        |        imageId = ?,
        |        updatedAt = ?
        |    WHERE localRoomId = ?
        |      AND localImageId = ?
        |      AND uploadState = ?
        |
        """.trimMargin()
    // The count is read in the same block as the update, so it belongs to this update alone.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uploadState)
        _argIndex = 2
        _stmt.bindText(_argIndex, imageId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 4
        _stmt.bindText(_argIndex, localRoomId)
        _argIndex = 5
        _stmt.bindText(_argIndex, localImageId)
        _argIndex = 6
        _stmt.bindText(_argIndex, expectedState)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves every image of localNoteId from sourceRoomId to targetRoomId, sets updatedAt, and
   * returns how many rows moved. localNoteId is kept, so afterwards the images are found by
   * targetRoomId with the same note id. If source and target are equal, the matching rows still
   * count as changed.
   */
  public override suspend fun moveImagesToRoom(
    sourceRoomId: String,
    targetRoomId: String,
    localNoteId: String,
    updatedAt: Long,
  ): Int {
    val _sql: String = """
        |
        |    UPDATE local_note_images
        |    SET localRoomId = ?,
        |        updatedAt = ?
        |    WHERE localRoomId = ?
        |      AND localNoteId = ?
        |
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // targetRoomId fills the SET clause and sourceRoomId the WHERE clause. Swapping them would
        // move rows the other way.
        _stmt.bindText(_argIndex, targetRoomId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, sourceRoomId)
        _argIndex = 4
        _stmt.bindText(_argIndex, localNoteId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No type converters are needed: every column is stored as text or an integer directly.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
