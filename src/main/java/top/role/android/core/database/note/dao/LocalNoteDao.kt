/*
 * Declares every query that reads or writes note rows in local_notes, and each query is filtered
 * by localRoomId so one room's notes never show up in another's results. Methods that return Flow
 * emit again whenever the table changes, while suspend methods run once. The sync path reads notes
 * by sync state, puts rows stuck mid-sync back to pending, and writes the server's answer through
 * updateSyncResult. Status and sync-state values are plain strings: some are fixed in the SQL
 * ('active', 'archived') and others come from the caller. Callers must therefore use the same
 * spellings that were stored.
 */
package top.role.android.core.database.note.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import top.role.android.core.database.note.entity.LocalNoteEntity

@Dao
interface LocalNoteDao {
    /**
     * Diary notes are active rows that have a dayKey and onlyDay = 0, so day-only rows are left
     * out. Rows sort by dayKey compared as text, and notes on the same day show the most recent
     * local edit first.
     */
    @Query(
        """
        SELECT * FROM local_notes
        WHERE localRoomId = :localRoomId
          AND status = 'active'
          AND dayKey IS NOT NULL
          AND onlyDay = 0
        ORDER BY dayKey ASC, localUpdatedAt DESC
        """,
    )
    fun observeDiaryNotes(localRoomId: String): Flow<List<LocalNoteEntity>>

    /**
     * Returns null when no row in this room has that remote id. If several rows match, LIMIT 1
     * keeps one of them, and with no ORDER BY the one kept is not chosen by any rule.
     */
    @Query("SELECT * FROM local_notes WHERE localRoomId = :localRoomId AND remoteNoteId = :remoteNoteId LIMIT 1")
    suspend fun findByRemoteNoteId(
        localRoomId: String,
        remoteNoteId: String,
    ): LocalNoteEntity?

    @Query(
        "SELECT * FROM local_notes WHERE localRoomId = :localRoomId AND status = 'active' ORDER BY localUpdatedAt DESC LIMIT 3",
    )
    /**
     * Returns at most three rows: the three active notes that were edited locally most recently.
     */
    fun observeRecentNotes(localRoomId: String): Flow<List<LocalNoteEntity>>

    /**
     * pinned is stored as 1 or 0, so comparing it to 1 selects pinned notes. Archived pinned notes
     * are excluded by the status filter.
     */
    @Query("SELECT * FROM local_notes WHERE localRoomId = :localRoomId AND pinned = 1 AND status = 'active' ORDER BY localUpdatedAt DESC")
    fun observePinnedNotes(localRoomId: String): Flow<List<LocalNoteEntity>>

    /**
     * (status = 'active') evaluates to 1 or 0, so sorting it DESC puts active notes ahead of every
     * other status. Each group is then ordered newest edit first. No status is filtered out.
     */
    @Query("SELECT * FROM local_notes WHERE localRoomId = :localRoomId ORDER BY (status = 'active') DESC, localUpdatedAt DESC")
    fun observeByRoom(localRoomId: String): Flow<List<LocalNoteEntity>>

    @Query("SELECT * FROM local_notes WHERE localRoomId = :localRoomId AND status = :status ORDER BY localUpdatedAt DESC")
    fun observeByRoomAndStatus(localRoomId: String, status: String): Flow<List<LocalNoteEntity>>

    @Query("SELECT * FROM local_notes WHERE localRoomId = :localRoomId AND status = 'archived' ORDER BY localUpdatedAt DESC")
    fun observeArchivedNotes(localRoomId: String): Flow<List<LocalNoteEntity>>

    /**
     * Searches active and archived notes by substring in title, text or contentJson. An empty
     * query becomes '%%', which matches every such note. Any % or _ inside the query acts as a
     * LIKE wildcard. SQLite's LIKE ignores case only for ASCII letters. IFNULL makes a null
     * contentJson compare as empty text.
     */
    @Query(
        """
        SELECT * FROM local_notes
        WHERE localRoomId = :localRoomId
          AND status IN ('active', 'archived')
          AND (title LIKE '%' || :query || '%'
            OR text LIKE '%' || :query || '%'
            OR IFNULL(contentJson, '') LIKE '%' || :query || '%')
        ORDER BY localUpdatedAt DESC
        """,
    )
    fun searchNotes(localRoomId: String, query: String): Flow<List<LocalNoteEntity>>

    /**
     * The range is half-open: startDayKey is included and endDayKeyExclusive is excluded, both
     * compared as text. Passing a month's first day key and the next month's first day key selects
     * exactly that month, provided keys sort as text in day order.
     */
    @Query(
        """
        SELECT * FROM local_notes
        WHERE localRoomId = :localRoomId
          AND status = 'active'
          AND dayKey IS NOT NULL
          AND dayKey >= :startDayKey
          AND dayKey < :endDayKeyExclusive
          AND onlyDay = 0
        ORDER BY dayKey ASC, localUpdatedAt DESC
        """,
    )
    fun observeMonthNotesForDayHome(
        localRoomId: String,
        startDayKey: String,
        endDayKeyExclusive: String,
    ): Flow<List<LocalNoteEntity>>

    /**
     * One-shot lookup. It returns null when the id exists only under a different room.
     */
    @Query("SELECT * FROM local_notes WHERE localRoomId = :localRoomId AND localNoteId = :localNoteId LIMIT 1")
    suspend fun findById(
        localRoomId: String,
        localNoteId: String,
    ): LocalNoteEntity?

    @Query("SELECT * FROM local_notes WHERE localRoomId = :localRoomId AND clientKey = :clientKey LIMIT 1")
    suspend fun findByClientKey(
        localRoomId: String,
        clientKey: String,
    ): LocalNoteEntity?

    @Query("SELECT * FROM local_notes WHERE localRoomId = :localRoomId AND localNoteId = :localNoteId LIMIT 1")
    fun observeById(
        localRoomId: String,
        localNoteId: String,
    ): Flow<LocalNoteEntity?>

    /**
     * Finds the active day-only note (onlyDay = 1) for one day. These are the rows that the diary
     * and month queries exclude.
     */
    @Query("SELECT * FROM local_notes WHERE localRoomId = :localRoomId AND dayKey = :dayKey AND onlyDay = 1 AND status = 'active' LIMIT 1")
    suspend fun findDayOnlyNote(
        localRoomId: String,
        dayKey: String,
    ): LocalNoteEntity?

    @Query("SELECT * FROM local_notes WHERE localRoomId = :localRoomId AND remoteNoteId IN (:remoteNoteIds)")
    suspend fun findByRemoteNoteIds(
        localRoomId: String,
        remoteNoteIds: List<String>,
    ): List<LocalNoteEntity>

    /**
     * Orders by oldest local edit first, so the notes that have waited longest are synced first,
     * and limit caps the batch size. A row matches if its syncState equals any of the given
     * strings.
     */
    @Query(
        "SELECT * FROM local_notes WHERE localRoomId = :localRoomId AND syncState IN (:syncStates) ORDER BY localUpdatedAt ASC LIMIT :limit",
    )
    suspend fun findNotesBySyncStates(
        localRoomId: String,
        syncStates: List<String>,
        limit: Int,
    ): List<LocalNoteEntity>

    /**
     * Counts every row in the room, whatever its status, and emits a new count whenever the table
     * changes.
     */
    @Query("SELECT COUNT(*) FROM local_notes WHERE localRoomId = :localRoomId")
    fun observeCountByRoom(localRoomId: String): Flow<Int>

    /**
     * Returns the same count as observeCountByRoom, but reads it once.
     */
    @Query("SELECT COUNT(*) FROM local_notes WHERE localRoomId = :localRoomId")
    suspend fun countByRoom(localRoomId: String): Int

    /**
     * Moves every note in the room that is still in syncingState back to pendingState and clears
     * lastSyncError. If a sync is really in flight for one of those notes, that note is also
     * flipped back to pending.
     */
    @Query(
        """
        UPDATE local_notes
        SET syncState = :pendingState,
            lastSyncError = NULL
        WHERE localRoomId = :localRoomId
          AND syncState = :syncingState
        """,
    )
    /**
     * Returns the number of notes reset; 0 means none were stuck in syncingState.
     */
    suspend fun recoverInterruptedSyncs(
        localRoomId: String,
        syncingState: String,
        pendingState: String,
    ): Int

    @Insert
    suspend fun insert(note: LocalNoteEntity)

    /**
     * Room matches the row by primary key and overwrites every column, including localRoomId.
     */
    @Update
    suspend fun update(note: LocalNoteEntity)

    @Query("DELETE FROM local_notes WHERE localRoomId = :localRoomId AND localNoteId = :localNoteId")
    suspend fun deleteById(
        localRoomId: String,
        localNoteId: String,
    )

    /**
     * Removes all note rows of the room. This query does not touch local_note_images or
     * local_note_operations.
     */
    @Query("DELETE FROM local_notes WHERE localRoomId = :localRoomId")
    suspend fun deleteByRoom(localRoomId: String)

    // A revision submitted after this one keeps its pending snapshot and sync state.
    @Query(
        """
        UPDATE local_notes
        SET remoteNoteId = :remoteNoteId,
            remoteVersion = :remoteVersion,
            submittedRevision = CASE WHEN IFNULL(submittedRevision, 0) > :submittedRevision THEN submittedRevision ELSE :submittedRevision END,
            pendingSnapshotJson = CASE WHEN IFNULL(submittedRevision, 0) > :submittedRevision THEN pendingSnapshotJson ELSE NULL END,
            pendingSnapshotBaseVersion = CASE WHEN IFNULL(submittedRevision, 0) > :submittedRevision THEN pendingSnapshotBaseVersion ELSE NULL END,
            syncState = CASE WHEN IFNULL(submittedRevision, 0) > :submittedRevision THEN syncState ELSE :syncState END,
            lastSyncError = CASE WHEN IFNULL(submittedRevision, 0) > :submittedRevision THEN lastSyncError ELSE :lastSyncError END
        WHERE localNoteId = :localNoteId
          AND localRoomId = :localRoomId
        """,
    )
    /**
     * Example: the stored submittedRevision is 5 and the call passes 3. The stored value is
     * larger, so the revision, both pending snapshot columns, syncState and lastSyncError keep
     * their values, while remoteNoteId and remoteVersion are still overwritten. If the call passes
     * 5 or 7 instead, the revision takes the argument, both snapshot columns become NULL, and the
     * passed syncState and error are written. A null stored revision counts as 0. The method
     * returns 0 when no note matches the id and room.
     */
    suspend fun updateSyncResult(
        localRoomId: String,
        localNoteId: String,
        remoteNoteId: String,
        remoteVersion: Long,
        submittedRevision: Long,
        syncState: String,
        lastSyncError: String?,
    ): Int
}
