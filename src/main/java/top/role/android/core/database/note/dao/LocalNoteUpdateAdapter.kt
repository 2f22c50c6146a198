/*
 * Overwrites every column of an existing local_notes row with an entity's values, finding the row
 * by localNoteId alone. Placeholders 1 to 24 follow the same column order as the insert adapter,
 * and a 25th binds the key for the WHERE clause. localRoomId is written rather than matched, so an
 * entity that carries a different room id moves the row into that room. If no row has the id, the
 * statement changes nothing and does not raise an error.
 */
package top.role.android.core.database.note.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import top.role.android.core.database.note.entity.LocalNoteEntity

public class LocalNoteUpdateAdapter() : EntityDeleteOrUpdateAdapter<LocalNoteEntity>() {
  /**
   * OR ABORT applies to constraint violations during the write. Matching zero rows is not a
   * violation.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `local_notes` SET `localNoteId` = ?,`localRoomId` = ?,`remoteNoteId` = ?,`clientKey` = ?,`dayKey` = ?,`onlyDay` = ?,`title` = ?,`text` = ?,`contentJson` = ?,`mediaJson` = ?,`pinned` = ?,`status` = ?,`archivedAt` = ?,`deletedAt` = ?,`localRevision` = ?,`submittedRevision` = ?,`remoteVersion` = ?,`remoteUpdatedAt` = ?,`pendingSnapshotJson` = ?,`pendingSnapshotBaseVersion` = ?,`conflictSnapshotJson` = ?,`syncState` = ?,`lastSyncError` = ?,`localUpdatedAt` = ? WHERE `localNoteId` = ?"

  /**
   * Binding order must match the SET list in createQuery exactly. The only addition over the
   * insert adapter is index 25.
   */
  protected override fun bind(statement: SQLiteStatement, entity: LocalNoteEntity) {
    statement.bindText(1, entity.localNoteId)
    statement.bindText(2, entity.localRoomId)
    val _tmpRemoteNoteId: String? = entity.remoteNoteId
    if (_tmpRemoteNoteId == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpRemoteNoteId)
    }
    statement.bindText(4, entity.clientKey)
    val _tmpDayKey: String? = entity.dayKey
    if (_tmpDayKey == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpDayKey)
    }
    // onlyDay becomes 1 or 0, the values the diary and day-only queries compare against.
    val onlyDayValue: Int = if (entity.onlyDay) 1 else 0
    statement.bindLong(6, onlyDayValue.toLong())
    statement.bindText(7, entity.title)
    statement.bindText(8, entity.text)
    val _tmpContentJson: String? = entity.contentJson
    if (_tmpContentJson == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpContentJson)
    }
    val _tmpMediaJson: String? = entity.mediaJson
    if (_tmpMediaJson == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpMediaJson)
    }
    // pinned becomes 1 or 0, the values observePinnedNotes compares against.
    val pinnedValue: Int = if (entity.pinned) 1 else 0
    statement.bindLong(11, pinnedValue.toLong())
    statement.bindText(12, entity.status)
    val _tmpArchivedAt: Long? = entity.archivedAt
    if (_tmpArchivedAt == null) {
      statement.bindNull(13)
    } else {
      statement.bindLong(13, _tmpArchivedAt)
    }
    val _tmpDeletedAt: Long? = entity.deletedAt
    if (_tmpDeletedAt == null) {
      statement.bindNull(14)
    } else {
      statement.bindLong(14, _tmpDeletedAt)
    }
    statement.bindLong(15, entity.localRevision)
    // Binding NULL here clears a previously stored submittedRevision. updateSyncResult then treats
    // the cleared value as 0.
    val _tmpSubmittedRevision: Long? = entity.submittedRevision
    if (_tmpSubmittedRevision == null) {
      statement.bindNull(16)
    } else {
      statement.bindLong(16, _tmpSubmittedRevision)
    }
    val _tmpRemoteVersion: Long? = entity.remoteVersion
    if (_tmpRemoteVersion == null) {
      statement.bindNull(17)
    } else {
      statement.bindLong(17, _tmpRemoteVersion)
    }
    val _tmpRemoteUpdatedAt: Long? = entity.remoteUpdatedAt
    if (_tmpRemoteUpdatedAt == null) {
      statement.bindNull(18)
    } else {
      statement.bindLong(18, _tmpRemoteUpdatedAt)
    }
    val _tmpPendingSnapshotJson: String? = entity.pendingSnapshotJson
    if (_tmpPendingSnapshotJson == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, _tmpPendingSnapshotJson)
    }
    val _tmpPendingSnapshotBaseVersion: Long? = entity.pendingSnapshotBaseVersion
    if (_tmpPendingSnapshotBaseVersion == null) {
      statement.bindNull(20)
    } else {
      statement.bindLong(20, _tmpPendingSnapshotBaseVersion)
    }
    val _tmpConflictSnapshotJson: String? = entity.conflictSnapshotJson
    if (_tmpConflictSnapshotJson == null) {
      statement.bindNull(21)
    } else {
      statement.bindText(21, _tmpConflictSnapshotJson)
    }
    // Writes syncState as given, which can undo a state set meanwhile by recoverInterruptedSyncs
    // or updateSyncResult. The entity's snapshot of the row is what wins.
    statement.bindText(22, entity.syncState)
    val _tmpLastSyncError: String? = entity.lastSyncError
    if (_tmpLastSyncError == null) {
      statement.bindNull(23)
    } else {
      statement.bindText(23, _tmpLastSyncError)
    }
    // localUpdatedAt is written exactly as passed; this update does not stamp a new time.
    statement.bindLong(24, entity.localUpdatedAt)
    // The WHERE key takes the same entity value as index 1. As a result, the row's localNoteId is
    // written back unchanged and never altered through this update.
    statement.bindText(25, entity.localNoteId)
  }
}
