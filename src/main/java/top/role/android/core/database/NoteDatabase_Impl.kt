package top.role.android.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import top.role.android.core.database.note.dao.LocalNoteDao
import top.role.android.core.database.note.dao.LocalNoteDao_Impl
import top.role.android.core.database.note.dao.LocalNoteImageDao
import top.role.android.core.database.note.dao.LocalNoteImageDao_Impl
import top.role.android.core.database.note.dao.LocalNoteOperationDao
import top.role.android.core.database.note.dao.LocalNoteOperationDao_Impl
import top.role.android.core.database.note.dao.LocalRoomDao
import top.role.android.core.database.note.dao.LocalRoomDao_Impl

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class NoteDatabase_Impl : NoteDatabase() {
  private val _localRoomDao: Lazy<LocalRoomDao> = lazy {
    LocalRoomDao_Impl(this)
  }

  private val _localNoteDao: Lazy<LocalNoteDao> = lazy {
    LocalNoteDao_Impl(this)
  }

  private val _localNoteImageDao: Lazy<LocalNoteImageDao> = lazy {
    LocalNoteImageDao_Impl(this)
  }

  private val _localNoteOperationDao: Lazy<LocalNoteOperationDao> = lazy {
    LocalNoteOperationDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "40680672f77e43d01901df0b46eca38d", "deca6a4681ef53d59b9453d0fc9ac90b") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_rooms` (`localRoomId` TEXT NOT NULL, `identityKey` TEXT NOT NULL, `remoteUserId` TEXT, `createdAt` INTEGER NOT NULL, `lastActiveAt` INTEGER NOT NULL, PRIMARY KEY(`localRoomId`))")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_local_rooms_identityKey` ON `local_rooms` (`identityKey`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_notes` (`localNoteId` TEXT NOT NULL, `localRoomId` TEXT NOT NULL, `remoteNoteId` TEXT, `clientKey` TEXT NOT NULL, `dayKey` TEXT, `onlyDay` INTEGER NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `contentJson` TEXT, `mediaJson` TEXT, `pinned` INTEGER NOT NULL, `status` TEXT NOT NULL, `archivedAt` INTEGER, `deletedAt` INTEGER, `localRevision` INTEGER NOT NULL, `submittedRevision` INTEGER, `remoteVersion` INTEGER, `remoteUpdatedAt` INTEGER, `pendingSnapshotJson` TEXT, `pendingSnapshotBaseVersion` INTEGER, `conflictSnapshotJson` TEXT, `syncState` TEXT NOT NULL, `lastSyncError` TEXT, `localUpdatedAt` INTEGER NOT NULL, PRIMARY KEY(`localNoteId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_notes_localRoomId_localUpdatedAt` ON `local_notes` (`localRoomId`, `localUpdatedAt`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_notes_localRoomId_remoteNoteId` ON `local_notes` (`localRoomId`, `remoteNoteId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_notes_localRoomId_clientKey` ON `local_notes` (`localRoomId`, `clientKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_notes_localRoomId_status` ON `local_notes` (`localRoomId`, `status`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_notes_localRoomId_syncState_localUpdatedAt` ON `local_notes` (`localRoomId`, `syncState`, `localUpdatedAt`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_note_images` (`localImageId` TEXT NOT NULL, `localRoomId` TEXT NOT NULL, `localNoteId` TEXT NOT NULL, `imageId` TEXT, `localPath` TEXT NOT NULL, `mime` TEXT NOT NULL, `width` INTEGER, `height` INTEGER, `bytes` INTEGER NOT NULL, `uploadState` TEXT NOT NULL, `uploadError` TEXT, `position` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`localImageId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_note_images_localRoomId_localNoteId` ON `local_note_images` (`localRoomId`, `localNoteId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_note_images_localRoomId_imageId` ON `local_note_images` (`localRoomId`, `imageId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_note_images_uploadState` ON `local_note_images` (`uploadState`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_note_operations` (`operationId` TEXT NOT NULL, `localRoomId` TEXT NOT NULL, `localNoteId` TEXT NOT NULL, `remoteNoteId` TEXT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `lastError` TEXT, PRIMARY KEY(`operationId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_note_operations_localRoomId_status_createdAt` ON `local_note_operations` (`localRoomId`, `status`, `createdAt`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_note_operations_localRoomId_localNoteId` ON `local_note_operations` (`localRoomId`, `localNoteId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '40680672f77e43d01901df0b46eca38d')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `local_rooms`")
        connection.execSQL("DROP TABLE IF EXISTS `local_notes`")
        connection.execSQL("DROP TABLE IF EXISTS `local_note_images`")
        connection.execSQL("DROP TABLE IF EXISTS `local_note_operations`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsLocalRooms: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalRooms.put("localRoomId", TableInfo.Column("localRoomId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRooms.put("identityKey", TableInfo.Column("identityKey", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRooms.put("remoteUserId", TableInfo.Column("remoteUserId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRooms.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalRooms.put("lastActiveAt", TableInfo.Column("lastActiveAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalRooms: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalRooms: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLocalRooms.add(TableInfo.Index("index_local_rooms_identityKey", true,
            listOf("identityKey"), listOf("ASC")))
        val _infoLocalRooms: TableInfo = TableInfo("local_rooms", _columnsLocalRooms,
            _foreignKeysLocalRooms, _indicesLocalRooms)
        val _existingLocalRooms: TableInfo = read(connection, "local_rooms")
        if (!_infoLocalRooms.equals(_existingLocalRooms)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |local_rooms(top.role.android.core.database.note.entity.LocalRoomEntity).
              | Expected:
              |""".trimMargin() + _infoLocalRooms + """
              |
              | Found:
              |""".trimMargin() + _existingLocalRooms)
        }
        val _columnsLocalNotes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalNotes.put("localNoteId", TableInfo.Column("localNoteId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("localRoomId", TableInfo.Column("localRoomId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("remoteNoteId", TableInfo.Column("remoteNoteId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("clientKey", TableInfo.Column("clientKey", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("dayKey", TableInfo.Column("dayKey", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("onlyDay", TableInfo.Column("onlyDay", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("contentJson", TableInfo.Column("contentJson", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("mediaJson", TableInfo.Column("mediaJson", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("pinned", TableInfo.Column("pinned", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("archivedAt", TableInfo.Column("archivedAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("localRevision", TableInfo.Column("localRevision", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("submittedRevision", TableInfo.Column("submittedRevision", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("remoteVersion", TableInfo.Column("remoteVersion", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("remoteUpdatedAt", TableInfo.Column("remoteUpdatedAt", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("pendingSnapshotJson", TableInfo.Column("pendingSnapshotJson", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("pendingSnapshotBaseVersion", TableInfo.Column("pendingSnapshotBaseVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("conflictSnapshotJson", TableInfo.Column("conflictSnapshotJson",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("lastSyncError", TableInfo.Column("lastSyncError", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("localUpdatedAt", TableInfo.Column("localUpdatedAt", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalNotes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalNotes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLocalNotes.add(TableInfo.Index("index_local_notes_localRoomId_localUpdatedAt",
            false, listOf("localRoomId", "localUpdatedAt"), listOf("ASC", "ASC")))
        _indicesLocalNotes.add(TableInfo.Index("index_local_notes_localRoomId_remoteNoteId", false,
            listOf("localRoomId", "remoteNoteId"), listOf("ASC", "ASC")))
        _indicesLocalNotes.add(TableInfo.Index("index_local_notes_localRoomId_clientKey", false,
            listOf("localRoomId", "clientKey"), listOf("ASC", "ASC")))
        _indicesLocalNotes.add(TableInfo.Index("index_local_notes_localRoomId_status", false,
            listOf("localRoomId", "status"), listOf("ASC", "ASC")))
        _indicesLocalNotes.add(TableInfo.Index("index_local_notes_localRoomId_syncState_localUpdatedAt",
            false, listOf("localRoomId", "syncState", "localUpdatedAt"), listOf("ASC", "ASC", "ASC")))
        val _infoLocalNotes: TableInfo = TableInfo("local_notes", _columnsLocalNotes,
            _foreignKeysLocalNotes, _indicesLocalNotes)
        val _existingLocalNotes: TableInfo = read(connection, "local_notes")
        if (!_infoLocalNotes.equals(_existingLocalNotes)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |local_notes(top.role.android.core.database.note.entity.LocalNoteEntity).
              | Expected:
              |""".trimMargin() + _infoLocalNotes + """
              |
              | Found:
              |""".trimMargin() + _existingLocalNotes)
        }
        val _columnsLocalNoteImages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalNoteImages.put("localImageId", TableInfo.Column("localImageId", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("localRoomId", TableInfo.Column("localRoomId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("localNoteId", TableInfo.Column("localNoteId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("imageId", TableInfo.Column("imageId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("localPath", TableInfo.Column("localPath", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("mime", TableInfo.Column("mime", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("width", TableInfo.Column("width", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("height", TableInfo.Column("height", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("bytes", TableInfo.Column("bytes", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("uploadState", TableInfo.Column("uploadState", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("uploadError", TableInfo.Column("uploadError", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("position", TableInfo.Column("position", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalNoteImages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalNoteImages: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLocalNoteImages.add(TableInfo.Index("index_local_note_images_localRoomId_localNoteId",
            false, listOf("localRoomId", "localNoteId"), listOf("ASC", "ASC")))
        _indicesLocalNoteImages.add(TableInfo.Index("index_local_note_images_localRoomId_imageId",
            false, listOf("localRoomId", "imageId"), listOf("ASC", "ASC")))
        _indicesLocalNoteImages.add(TableInfo.Index("index_local_note_images_uploadState", false,
            listOf("uploadState"), listOf("ASC")))
        val _infoLocalNoteImages: TableInfo = TableInfo("local_note_images", _columnsLocalNoteImages,
            _foreignKeysLocalNoteImages, _indicesLocalNoteImages)
        val _existingLocalNoteImages: TableInfo = read(connection, "local_note_images")
        if (!_infoLocalNoteImages.equals(_existingLocalNoteImages)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |local_note_images(top.role.android.core.database.note.entity.LocalNoteImageEntity).
              | Expected:
              |""".trimMargin() + _infoLocalNoteImages + """
              |
              | Found:
              |""".trimMargin() + _existingLocalNoteImages)
        }
        val _columnsLocalNoteOperations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalNoteOperations.put("operationId", TableInfo.Column("operationId", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteOperations.put("localRoomId", TableInfo.Column("localRoomId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteOperations.put("localNoteId", TableInfo.Column("localNoteId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteOperations.put("remoteNoteId", TableInfo.Column("remoteNoteId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteOperations.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteOperations.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteOperations.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteOperations.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteOperations.put("retryCount", TableInfo.Column("retryCount", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteOperations.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalNoteOperations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalNoteOperations: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLocalNoteOperations.add(TableInfo.Index("index_local_note_operations_localRoomId_status_createdAt",
            false, listOf("localRoomId", "status", "createdAt"), listOf("ASC", "ASC", "ASC")))
        _indicesLocalNoteOperations.add(TableInfo.Index("index_local_note_operations_localRoomId_localNoteId",
            false, listOf("localRoomId", "localNoteId"), listOf("ASC", "ASC")))
        val _infoLocalNoteOperations: TableInfo = TableInfo("local_note_operations",
            _columnsLocalNoteOperations, _foreignKeysLocalNoteOperations,
            _indicesLocalNoteOperations)
        val _existingLocalNoteOperations: TableInfo = read(connection, "local_note_operations")
        if (!_infoLocalNoteOperations.equals(_existingLocalNoteOperations)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |local_note_operations(top.role.android.core.database.note.entity.LocalNoteOperationEntity).
              | Expected:
              |""".trimMargin() + _infoLocalNoteOperations + """
              |
              | Found:
              |""".trimMargin() + _existingLocalNoteOperations)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "local_rooms", "local_notes",
        "local_note_images", "local_note_operations")
  }

  public override fun clearAllTables() {
    super.performClear(false, "local_rooms", "local_notes", "local_note_images",
        "local_note_operations")
  }

  protected override
      fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(LocalRoomDao::class, LocalRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LocalNoteDao::class, LocalNoteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LocalNoteImageDao::class, LocalNoteImageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LocalNoteOperationDao::class,
        LocalNoteOperationDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun localRoomDao(): LocalRoomDao = _localRoomDao.value

  public override fun localNoteDao(): LocalNoteDao = _localNoteDao.value

  public override fun localNoteImageDao(): LocalNoteImageDao = _localNoteImageDao.value

  public override fun localNoteOperationDao(): LocalNoteOperationDao = _localNoteOperationDao.value
}
