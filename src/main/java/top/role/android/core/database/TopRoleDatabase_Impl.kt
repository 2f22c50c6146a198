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
import top.role.android.core.database.dao.LocalNoteImageDao
import top.role.android.core.database.dao.LocalNoteImageDao_Impl
import top.role.android.core.database.dao.LocalNoteMediaSyncDao
import top.role.android.core.database.dao.LocalNoteMediaSyncDao_Impl
import top.role.android.core.database.note.LocalNoteDao
import top.role.android.core.database.note.LocalNoteDao_Impl
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TopRoleDatabase_Impl : TopRoleDatabase() {
  private val _localNoteDao: Lazy<LocalNoteDao> = lazy {
    LocalNoteDao_Impl(this)
  }

  private val _localNoteImageDao: Lazy<LocalNoteImageDao> = lazy {
    LocalNoteImageDao_Impl(this)
  }

  private val _localNoteMediaSyncDao: Lazy<LocalNoteMediaSyncDao> = lazy {
    LocalNoteMediaSyncDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(8,
        "387e6791f1c6559259b269a404ac9795", "ba7d3bf723ae254ebc3ff283066b237f") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_notes` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `localKey` TEXT NOT NULL, `localOwnerUserId` TEXT NOT NULL, `noteId` TEXT, `clientKey` TEXT NOT NULL, `dayKey` TEXT, `onlyDay` INTEGER NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `contentJson` TEXT, `pinned` INTEGER NOT NULL, `remoteStatus` TEXT NOT NULL, `pendingRemoteStatus` TEXT, `syncedDayKey` TEXT, `syncedOnlyDay` INTEGER NOT NULL, `syncedTitle` TEXT NOT NULL, `syncedText` TEXT NOT NULL, `syncedContentJson` TEXT, `syncedPinned` INTEGER NOT NULL, `remoteVersion` INTEGER, `remoteUpdatedAt` INTEGER, `pendingSnapshotJson` TEXT, `conflictSnapshotJson` TEXT, `localUpdatedAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `lastSyncError` TEXT)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_local_notes_localKey` ON `local_notes` (`localKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_notes_localOwnerUserId` ON `local_notes` (`localOwnerUserId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_notes_localOwnerUserId_noteId` ON `local_notes` (`localOwnerUserId`, `noteId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_notes_localOwnerUserId_clientKey` ON `local_notes` (`localOwnerUserId`, `clientKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_notes_localOwnerUserId_dayKey` ON `local_notes` (`localOwnerUserId`, `dayKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_notes_localOwnerUserId_onlyDay_dayKey` ON `local_notes` (`localOwnerUserId`, `onlyDay`, `dayKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_notes_localOwnerUserId_syncState` ON `local_notes` (`localOwnerUserId`, `syncState`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_note_images` (`localImageKey` TEXT NOT NULL, `localOwnerUserId` TEXT NOT NULL, `noteLocalKey` TEXT NOT NULL, `imageId` TEXT, `localPath` TEXT, `mime` TEXT, `width` INTEGER, `height` INTEGER, `bytes` INTEGER, `uploadState` TEXT NOT NULL, `uploadError` TEXT, `position` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`localImageKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_note_images_localOwnerUserId_noteLocalKey` ON `local_note_images` (`localOwnerUserId`, `noteLocalKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_note_images_localOwnerUserId_imageId` ON `local_note_images` (`localOwnerUserId`, `imageId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_note_images_uploadState` ON `local_note_images` (`uploadState`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_note_media_sync` (`syncKey` TEXT NOT NULL, `localOwnerUserId` TEXT NOT NULL, `noteLocalKey` TEXT NOT NULL, `noteId` TEXT, `remoteVersion` INTEGER, `remoteUpdatedAt` INTEGER, `syncStateRaw` TEXT NOT NULL, `pendingSnapshotJson` TEXT, `conflictSnapshotJson` TEXT, `lastSyncError` TEXT, `localUpdatedAt` INTEGER NOT NULL, PRIMARY KEY(`syncKey`))")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_local_note_media_sync_localOwnerUserId_noteLocalKey` ON `local_note_media_sync` (`localOwnerUserId`, `noteLocalKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_note_media_sync_localOwnerUserId_noteId` ON `local_note_media_sync` (`localOwnerUserId`, `noteId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_note_media_sync_localOwnerUserId_syncStateRaw` ON `local_note_media_sync` (`localOwnerUserId`, `syncStateRaw`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '387e6791f1c6559259b269a404ac9795')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `local_notes`")
        connection.execSQL("DROP TABLE IF EXISTS `local_note_images`")
        connection.execSQL("DROP TABLE IF EXISTS `local_note_media_sync`")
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

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsLocalNotes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalNotes.put("rowId", TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("localKey", TableInfo.Column("localKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("localOwnerUserId", TableInfo.Column("localOwnerUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("noteId", TableInfo.Column("noteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("clientKey", TableInfo.Column("clientKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("dayKey", TableInfo.Column("dayKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("onlyDay", TableInfo.Column("onlyDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("contentJson", TableInfo.Column("contentJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("pinned", TableInfo.Column("pinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("remoteStatus", TableInfo.Column("remoteStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("pendingRemoteStatus", TableInfo.Column("pendingRemoteStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("syncedDayKey", TableInfo.Column("syncedDayKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("syncedOnlyDay", TableInfo.Column("syncedOnlyDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("syncedTitle", TableInfo.Column("syncedTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("syncedText", TableInfo.Column("syncedText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("syncedContentJson", TableInfo.Column("syncedContentJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("syncedPinned", TableInfo.Column("syncedPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("remoteVersion", TableInfo.Column("remoteVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("remoteUpdatedAt", TableInfo.Column("remoteUpdatedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("pendingSnapshotJson", TableInfo.Column("pendingSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("conflictSnapshotJson", TableInfo.Column("conflictSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("localUpdatedAt", TableInfo.Column("localUpdatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNotes.put("lastSyncError", TableInfo.Column("lastSyncError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalNotes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalNotes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLocalNotes.add(TableInfo.Index("index_local_notes_localKey", true, listOf("localKey"), listOf("ASC")))
        _indicesLocalNotes.add(TableInfo.Index("index_local_notes_localOwnerUserId", false, listOf("localOwnerUserId"), listOf("ASC")))
        _indicesLocalNotes.add(TableInfo.Index("index_local_notes_localOwnerUserId_noteId", false, listOf("localOwnerUserId", "noteId"), listOf("ASC", "ASC")))
        _indicesLocalNotes.add(TableInfo.Index("index_local_notes_localOwnerUserId_clientKey", false, listOf("localOwnerUserId", "clientKey"), listOf("ASC", "ASC")))
        _indicesLocalNotes.add(TableInfo.Index("index_local_notes_localOwnerUserId_dayKey", false, listOf("localOwnerUserId", "dayKey"), listOf("ASC", "ASC")))
        _indicesLocalNotes.add(TableInfo.Index("index_local_notes_localOwnerUserId_onlyDay_dayKey", false, listOf("localOwnerUserId", "onlyDay", "dayKey"), listOf("ASC", "ASC", "ASC")))
        _indicesLocalNotes.add(TableInfo.Index("index_local_notes_localOwnerUserId_syncState", false, listOf("localOwnerUserId", "syncState"), listOf("ASC", "ASC")))
        val _infoLocalNotes: TableInfo = TableInfo("local_notes", _columnsLocalNotes, _foreignKeysLocalNotes, _indicesLocalNotes)
        val _existingLocalNotes: TableInfo = read(connection, "local_notes")
        if (!_infoLocalNotes.equals(_existingLocalNotes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |local_notes(top.role.android.core.database.note.LocalNoteEntity).
              | Expected:
              |""".trimMargin() + _infoLocalNotes + """
              |
              | Found:
              |""".trimMargin() + _existingLocalNotes)
        }
        val _columnsLocalNoteImages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalNoteImages.put("localImageKey", TableInfo.Column("localImageKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("localOwnerUserId", TableInfo.Column("localOwnerUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("noteLocalKey", TableInfo.Column("noteLocalKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("imageId", TableInfo.Column("imageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("localPath", TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("mime", TableInfo.Column("mime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("width", TableInfo.Column("width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("height", TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("bytes", TableInfo.Column("bytes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("uploadState", TableInfo.Column("uploadState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("uploadError", TableInfo.Column("uploadError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteImages.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalNoteImages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalNoteImages: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLocalNoteImages.add(TableInfo.Index("index_local_note_images_localOwnerUserId_noteLocalKey", false, listOf("localOwnerUserId", "noteLocalKey"), listOf("ASC", "ASC")))
        _indicesLocalNoteImages.add(TableInfo.Index("index_local_note_images_localOwnerUserId_imageId", false, listOf("localOwnerUserId", "imageId"), listOf("ASC", "ASC")))
        _indicesLocalNoteImages.add(TableInfo.Index("index_local_note_images_uploadState", false, listOf("uploadState"), listOf("ASC")))
        val _infoLocalNoteImages: TableInfo = TableInfo("local_note_images", _columnsLocalNoteImages, _foreignKeysLocalNoteImages, _indicesLocalNoteImages)
        val _existingLocalNoteImages: TableInfo = read(connection, "local_note_images")
        if (!_infoLocalNoteImages.equals(_existingLocalNoteImages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |local_note_images(top.role.android.core.database.entity.LocalNoteImageEntity).
              | Expected:
              |""".trimMargin() + _infoLocalNoteImages + """
              |
              | Found:
              |""".trimMargin() + _existingLocalNoteImages)
        }
        val _columnsLocalNoteMediaSync: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalNoteMediaSync.put("syncKey", TableInfo.Column("syncKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteMediaSync.put("localOwnerUserId", TableInfo.Column("localOwnerUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteMediaSync.put("noteLocalKey", TableInfo.Column("noteLocalKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteMediaSync.put("noteId", TableInfo.Column("noteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteMediaSync.put("remoteVersion", TableInfo.Column("remoteVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteMediaSync.put("remoteUpdatedAt", TableInfo.Column("remoteUpdatedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteMediaSync.put("syncStateRaw", TableInfo.Column("syncStateRaw", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteMediaSync.put("pendingSnapshotJson", TableInfo.Column("pendingSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteMediaSync.put("conflictSnapshotJson", TableInfo.Column("conflictSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteMediaSync.put("lastSyncError", TableInfo.Column("lastSyncError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalNoteMediaSync.put("localUpdatedAt", TableInfo.Column("localUpdatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalNoteMediaSync: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalNoteMediaSync: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLocalNoteMediaSync.add(TableInfo.Index("index_local_note_media_sync_localOwnerUserId_noteLocalKey", true, listOf("localOwnerUserId", "noteLocalKey"), listOf("ASC", "ASC")))
        _indicesLocalNoteMediaSync.add(TableInfo.Index("index_local_note_media_sync_localOwnerUserId_noteId", false, listOf("localOwnerUserId", "noteId"), listOf("ASC", "ASC")))
        _indicesLocalNoteMediaSync.add(TableInfo.Index("index_local_note_media_sync_localOwnerUserId_syncStateRaw", false, listOf("localOwnerUserId", "syncStateRaw"), listOf("ASC", "ASC")))
        val _infoLocalNoteMediaSync: TableInfo = TableInfo("local_note_media_sync", _columnsLocalNoteMediaSync, _foreignKeysLocalNoteMediaSync, _indicesLocalNoteMediaSync)
        val _existingLocalNoteMediaSync: TableInfo = read(connection, "local_note_media_sync")
        if (!_infoLocalNoteMediaSync.equals(_existingLocalNoteMediaSync)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |local_note_media_sync(top.role.android.core.database.entity.LocalNoteMediaSyncEntity).
              | Expected:
              |""".trimMargin() + _infoLocalNoteMediaSync + """
              |
              | Found:
              |""".trimMargin() + _existingLocalNoteMediaSync)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "local_notes",
        "local_note_images", "local_note_media_sync")
  }

  public override fun clearAllTables() {
    super.performClear(false, "local_notes", "local_note_images", "local_note_media_sync")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(LocalNoteDao::class, LocalNoteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LocalNoteImageDao::class, LocalNoteImageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LocalNoteMediaSyncDao::class,
        LocalNoteMediaSyncDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun localNoteDao(): LocalNoteDao = _localNoteDao.value

  public override fun localNoteImageDao(): LocalNoteImageDao = _localNoteImageDao.value

  public override fun localNoteMediaSyncDao(): LocalNoteMediaSyncDao = _localNoteMediaSyncDao.value
}
