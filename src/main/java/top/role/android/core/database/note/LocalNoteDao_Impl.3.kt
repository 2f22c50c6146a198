package top.role.android.core.database.note

import androidx.room.ExperimentalRoomApi
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.annotation.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState

@Suppress("ktlint")
@Generated(value = ["androidx.room.RoomProcessor"])
@OptIn(ExperimentalRoomApi::class)
class LocalNoteDao_Impl(
  __db: RoomDatabase,
) : LocalNoteDao {
  private val __db: RoomDatabase

  private val __noteTypeConverters: NoteTypeConverters = NoteTypeConverters()

  init {
    this.__db = __db
  }

  override suspend fun findByClientKey(localOwnerUserId: String, clientKey: String): LocalNoteEntity? {
    val _sql: String = "\n        SELECT * FROM local_notes\n        WHERE localOwnerUserId = ?\n          AND clientKey = ?\n        ORDER BY localUpdatedAt DESC\n        LIMIT 1\n        "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localOwnerUserId)
        _argIndex = 2
        _stmt.bindText(_argIndex, clientKey)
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

  companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
