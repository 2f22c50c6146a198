/*
 * Room data-access interface over the local_notes table, keeping every read and write scoped to
 * one local owner id. Screens observe rows through Flow queries that re-emit whenever the table
 * changes, while sync code uses the suspend lookups to find rows by key and pick out the ones with
 * pending work. Most reads hide rows whose remoteStatus is DELETED, and only observeArchivedNotes
 * returns them. The guest queries and transferGuestNote share one filter (PENDING_UPDATE or
 * CONFLICT, not DELETED), so the rows that are counted and listed are the same rows that can be
 * moved to an account.
 */
package top.role.android.core.database.note

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import top.role.android.core.model.note.NoteSyncState

@Dao
interface LocalNoteDao {
    /**
     * Room returns -1 here when a unique index on localKey, noteId or clientKey blocks the row, so
     * callers must check for -1 before treating the result as a rowId.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(note: LocalNoteEntity): Long

    /**
     * REPLACE removes every existing row that clashes on the primary key or on any unique index
     * before it inserts, so one upsert can replace a row matched by clientKey alone.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(note: LocalNoteEntity)

    /**
     * Rows are matched on rowId, so an entity still holding the default rowId of 0 updates
     * nothing.
     */
    @Update
    suspend fun update(note: LocalNoteEntity)

    /**
     * Deletion is also matched on rowId, unlike the soft removal expressed through remoteStatus
     * DELETED.
     */
    @Delete
    suspend fun delete(note: LocalNoteEntity)

    /**
     * Day-only rows are left out, and pinned rows come first, newest edit first within each group.
     */
    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :localOwnerUserId
          AND onlyDay = 0
          AND remoteStatus != 'DELETED'
        ORDER BY pinned DESC, localUpdatedAt DESC
        """
    )
    fun observeRecentNotes(localOwnerUserId: String): Flow<List<LocalNoteEntity>>

    /**
     * A day-only row is included only while its title and text are both empty, and onlyDay DESC
     * puts it ahead of the regular notes for that day.
     */
    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :localOwnerUserId
          AND dayKey = :dayKey
          AND remoteStatus != 'DELETED'
          AND (
            onlyDay = 0
            OR (title = '' AND text = '')
          )
        ORDER BY onlyDay DESC, localUpdatedAt DESC
        """
    )
    fun observeNotesForDay(localOwnerUserId: String, dayKey: String): Flow<List<LocalNoteEntity>>

    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :localOwnerUserId
          AND onlyDay = 1
          AND dayKey = :dayKey
          AND remoteStatus != 'DELETED'
        LIMIT 1
        """
    )
    /**
     * Nothing in the schema limits a day to one day-only row, so LIMIT 1 returns whichever match
     * SQLite reads first.
     */
    suspend fun findDayOnlyNote(localOwnerUserId: String, dayKey: String): LocalNoteEntity?

    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :localOwnerUserId
          AND onlyDay = 1
          AND dayKey = :dayKey
          AND remoteStatus != 'DELETED'
        LIMIT 1
        """
    )
    /**
     * Uses the same filter as findDayOnlyNote and emits null while no row matches.
     */
    fun observeDayOnlyNote(localOwnerUserId: String, dayKey: String): Flow<LocalNoteEntity?>

    /**
     * The bounds are compared as strings, so the range is half-open and is correct only if dayKey
     * values sort lexicographically in day order.
     */
    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :localOwnerUserId
          AND remoteStatus != 'DELETED'
          AND dayKey >= :startDayKey AND dayKey < :endDayKeyExclusive
          AND (
            onlyDay = 0
            OR (title = '' AND text = '')
          )
        ORDER BY dayKey DESC, localUpdatedAt DESC
        """
    )
    fun observeMonthNotesForDayHome(
        localOwnerUserId: String,
        startDayKey: String,
        endDayKeyExclusive: String,
    ): Flow<List<LocalNoteEntity>>

    /**
     * Diary notes are regular notes that have no dayKey at all.
     */
    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :localOwnerUserId
          AND onlyDay = 0
          AND remoteStatus != 'DELETED'
          AND dayKey IS NULL
        ORDER BY localUpdatedAt DESC
        """
    )
    fun observeDiaryNotes(localOwnerUserId: String): Flow<List<LocalNoteEntity>>

    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :localOwnerUserId
          AND onlyDay = 0
          AND remoteStatus != 'DELETED'
          AND pinned = 1
        ORDER BY localUpdatedAt DESC
        """
    )
    /**
     * Unlike observeRecentNotes, this list has no separate pinned-first ordering because every row
     * it returns is pinned.
     */
    fun observePinnedNotes(localOwnerUserId: String): Flow<List<LocalNoteEntity>>

    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :localOwnerUserId
          AND remoteStatus = 'DELETED'
        ORDER BY localUpdatedAt DESC
        """
    )
    /**
     * Archived means remoteStatus is DELETED, and day-only rows are included.
     */
    fun observeArchivedNotes(localOwnerUserId: String): Flow<List<LocalNoteEntity>>

    /**
     * The query string goes straight into LIKE, so callers must add any % wildcards themselves; a
     * NULL contentJson or dayKey never matches.
     */
    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :localOwnerUserId
          AND onlyDay = 0
          AND (title LIKE :query OR text LIKE :query OR contentJson LIKE :query OR dayKey LIKE :query)
          AND remoteStatus != 'DELETED'
        ORDER BY pinned DESC, localUpdatedAt DESC
        """
    )
    fun searchNotes(localOwnerUserId: String, query: String): Flow<List<LocalNoteEntity>>

    @Query("SELECT * FROM local_notes WHERE localKey = :localKey AND localOwnerUserId = :localOwnerUserId LIMIT 1")
    suspend fun findByLocalKey(localOwnerUserId: String, localKey: String): LocalNoteEntity?

    @Query("SELECT * FROM local_notes WHERE localKey = :localKey AND localOwnerUserId = :localOwnerUserId LIMIT 1")
    fun observeByLocalKey(localOwnerUserId: String, localKey: String): Flow<LocalNoteEntity?>

    /**
     * noteId is nullable, so rows that have no remote id can only be found through localKey or
     * clientKey.
     */
    @Query("SELECT * FROM local_notes WHERE noteId = :noteId AND localOwnerUserId = :localOwnerUserId LIMIT 1")
    suspend fun findByNoteId(localOwnerUserId: String, noteId: String): LocalNoteEntity?

    @Query("SELECT * FROM local_notes WHERE clientKey = :clientKey AND localOwnerUserId = :localOwnerUserId LIMIT 1")
    suspend fun findByClientKey(localOwnerUserId: String, clientKey: String): LocalNoteEntity?

    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :localOwnerUserId
          AND syncState = :syncState
        ORDER BY localUpdatedAt DESC
        """
    )
    suspend fun findBySyncState(localOwnerUserId: String, syncState: NoteSyncState): List<LocalNoteEntity>

    /**
     * These are the rows that still correspond to a live remote note.
     */
    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :localOwnerUserId
          AND remoteStatus IN ('ACTIVE', 'UPDATED')
        ORDER BY localUpdatedAt DESC
        """
    )
    suspend fun findRemoteBackedNotes(localOwnerUserId: String): List<LocalNoteEntity>

    /**
     * Ascending order returns the oldest local edit first.
     */
    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :localOwnerUserId
          AND syncState IN ('LOCAL_ONLY', 'PENDING_CREATE', 'PENDING_UPDATE', 'PENDING_DELETE', 'CONFLICT')
          AND remoteStatus != 'DELETED'
        ORDER BY localUpdatedAt ASC
        """
    )
    suspend fun findNotesNeedingSync(localOwnerUserId: String): List<LocalNoteEntity>

    /**
     * Only guest rows in PENDING_UPDATE or CONFLICT can be claimed; transferGuestNote requires the
     * same states.
     */
    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :guestLocalOwnerId
          AND syncState IN ('PENDING_UPDATE', 'CONFLICT')
          AND remoteStatus != 'DELETED'
        ORDER BY localUpdatedAt ASC
        """
    )
    suspend fun findClaimableNotes(guestLocalOwnerId: String): List<LocalNoteEntity>

    @Query(
        """
        SELECT * FROM local_notes
        WHERE localOwnerUserId = :guestLocalOwnerId
          AND syncState IN ('PENDING_UPDATE', 'CONFLICT')
          AND remoteStatus != 'DELETED'
        ORDER BY localUpdatedAt ASC
        """
    )
    /**
     * The Flow form of findClaimableNotes, with the same filter and order.
     */
    fun observeUnclaimedNotes(guestLocalOwnerId: String): Flow<List<LocalNoteEntity>>

    @Query(
        """
        SELECT COUNT(*) FROM local_notes
        WHERE localOwnerUserId = :guestLocalOwnerId
          AND syncState IN ('PENDING_UPDATE', 'CONFLICT')
          AND remoteStatus != 'DELETED'
        """
    )
    /**
     * Counts the rows that observeUnclaimedNotes emits.
     */
    fun observeUnclaimedNoteCount(guestLocalOwnerId: String): Flow<Int>

    /**
     * The returned row count is 0 when the old key is missing or the row has left the claimable
     * states; a newLocalKey that is already in use breaks the unique index and makes the update
     * fail.
     */
    @Query(
        """
        UPDATE local_notes
        SET localOwnerUserId = :accountUserId,
            localKey = :newLocalKey
        WHERE localOwnerUserId = :guestLocalOwnerId
          AND localKey = :oldLocalKey
          AND syncState IN ('PENDING_UPDATE', 'CONFLICT')
        """
    )
    suspend fun transferGuestNote(
        guestLocalOwnerId: String,
        accountUserId: String,
        oldLocalKey: String,
        newLocalKey: String,
    ): Int
}
