/*
 * Turns one LocalNoteEntity into an INSERT OR ABORT statement covering all 24 local_notes columns,
 * binding each placeholder by position. createQuery supplies the SQL and bind fills it for each
 * entity, so the column list and the bind indexes must stay in the same order; adding a column
 * means changing both. Booleans are stored as 0/1 integers and null fields become SQL NULL. These
 * are the values that the DAO filters onlyDay = 0, pinned = 1 and dayKey IS NOT NULL read back.
 */
package top.role.android.core.database.note.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import top.role.android.core.database.note.entity.LocalNoteEntity

public class LocalNoteInsertAdapter() : EntityInsertAdapter<LocalNoteEntity>() {
  /**
   * OR ABORT means a constraint violation, such as a repeated key, fails this one statement and
   * throws. Earlier changes in the same transaction are kept.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `local_notes` (`localNoteId`,`localRoomId`,`remoteNoteId`,`clientKey`,`dayKey`,`onlyDay`,`title`,`text`,`contentJson`,`mediaJson`,`pinned`,`status`,`archivedAt`,`deletedAt`,`localRevision`,`submittedRevision`,`remoteVersion`,`remoteUpdatedAt`,`pendingSnapshotJson`,`pendingSnapshotBaseVersion`,`conflictSnapshotJson`,`syncState`,`lastSyncError`,`localUpdatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Indexes are 1-based and follow the column order in createQuery, from 1 for localNoteId to 24
   * for localUpdatedAt. Changing one without the other writes values into the wrong columns.
   */
  protected override fun bind(statement: SQLiteStatement, entity: LocalNoteEntity) {
    statement.bindText(1, entity.localNoteId)
    statement.bindText(2, entity.localRoomId)
    // Each nullable field is copied to a local first, so the null check and the bind read the same
    // value. A null goes through bindNull, because bindText takes only a non-null String.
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
    // onlyDay becomes 1 or 0: the diary and month queries compare it with 0, and findDayOnlyNote
    // compares it with 1.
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
    // pinned is stored as 1 or 0, which observePinnedNotes compares with 1.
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
    // localRevision is non-null and always bound as an integer. submittedRevision, just below, may
    // be NULL, which updateSyncResult reads as 0.
    statement.bindLong(15, entity.localRevision)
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
    // syncState is stored as the entity's string, exactly as given. The sync queries later compare
    // it with caller-supplied state strings.
    statement.bindText(22, entity.syncState)
    val _tmpLastSyncError: String? = entity.lastSyncError
    if (_tmpLastSyncError == null) {
      statement.bindNull(23)
    } else {
      statement.bindText(23, _tmpLastSyncError)
    }
    // localUpdatedAt fills the last placeholder, 24. It is the column that every list query sorts
    // by.
    statement.bindLong(24, entity.localUpdatedAt)
  }
}
