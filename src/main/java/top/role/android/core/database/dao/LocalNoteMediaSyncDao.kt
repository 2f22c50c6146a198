/*
 * Keeps one media sync record per owner and note and chooses which ones to sync. findNeedingSync
 * picks a record in three cases: it has no remoteNoteId, its syncKey differs from the mediaSyncKey
 * cached in local_note_media_cache for that note, or it has a local change on a note without
 * deletedAt. Records come back oldest note updatedAt first. When no cache row exists, the !=
 * comparison yields NULL and that clause selects nothing.
 */
package top.role.android.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import top.role.android.core.database.entity.LocalNoteMediaSyncEntity

@Dao
interface LocalNoteMediaSyncDao {
    /**
     * REPLACE overwrites the whole record for a conflicting key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: LocalNoteMediaSyncEntity)

    @Query("SELECT * FROM local_note_media_sync WHERE localOwnerUserId = :localOwnerUserId AND noteLocalKey = :noteLocalKey LIMIT 1")
    suspend fun findForNote(localOwnerUserId: String, noteLocalKey: String): LocalNoteMediaSyncEntity?

    @Query("SELECT s.* FROM local_note_media_sync s INNER JOIN local_notes n ON n.localNoteKey = s.noteLocalKey AND n.localOwnerUserId = s.localOwnerUserId WHERE s.localOwnerUserId = :localOwnerUserId AND (s.remoteNoteId IS NULL OR s.syncKey != (SELECT c.mediaSyncKey FROM local_note_media_cache c WHERE c.localOwnerUserId = s.localOwnerUserId AND c.noteId = s.remoteNoteId LIMIT 1) OR (s.hasLocalChange = 1 AND n.deletedAt IS NULL)) ORDER BY n.updatedAt ASC, n.createdAt ASC LIMIT :limit")
    suspend fun findNeedingSync(localOwnerUserId: String, limit: Int): List<LocalNoteMediaSyncEntity>

    /**
     * Matches the noteId column, not remoteNoteId, which the sync selection and the rebind and
     * transfer updates use.
     */
    @Query("SELECT * FROM local_note_media_sync WHERE localOwnerUserId = :localOwnerUserId AND noteId = :noteId LIMIT 1")
    suspend fun findByNoteId(localOwnerUserId: String, noteId: String): LocalNoteMediaSyncEntity?

    @Query("UPDATE local_note_media_sync SET noteLocalKey = :newNoteLocalKey, syncKey = :newSyncKey, remoteNoteId = :noteId, updatedAt = :updatedAt WHERE localOwnerUserId = :localOwnerUserId AND noteLocalKey = :oldNoteLocalKey")
    suspend fun rebindNote(localOwnerUserId: String, oldNoteLocalKey: String, newNoteLocalKey: String, newSyncKey: String, noteId: String?, updatedAt: Long)

    /**
     * Resets the moved record to a never-synced state: a NULL remoteNoteId alone makes
     * findNeedingSync pick it, and the attempt counter and next attempt time start over. OR IGNORE
     * leaves conflicting records with the guest, and the returned count says how many moved.
     */
    @Query("UPDATE OR IGNORE local_note_media_sync SET localOwnerUserId = :accountUserId, noteLocalKey = :newNoteLocalKey, remoteNoteId = NULL, syncKey = :newSyncKey, lastSyncedAt = NULL, hasLocalChange = 1, syncAttemptCount = 0, nextSyncAttemptAt = 0, updatedAt = :updatedAt WHERE localOwnerUserId = :guestLocalOwnerId AND noteLocalKey = :oldNoteLocalKey")
    suspend fun transferNoteMediaSync(
        guestLocalOwnerId: String,
        accountUserId: String,
        oldNoteLocalKey: String,
        newNoteLocalKey: String,
        newSyncKey: String,
        updatedAt: Long,
    ): Int

    /**
     * Clears every scheduled retry time, while records already at 0 keep their updatedAt.
     */
    @Query("UPDATE local_note_media_sync SET nextSyncAttemptAt = 0, updatedAt = :updatedAt WHERE localOwnerUserId = :localOwnerUserId AND nextSyncAttemptAt > 0")
    suspend fun resetInterruptedSync(localOwnerUserId: String, updatedAt: Long)

    @Query("DELETE FROM local_note_media_sync WHERE localOwnerUserId = :localOwnerUserId AND noteLocalKey = :noteLocalKey")
    suspend fun deleteForNote(localOwnerUserId: String, noteLocalKey: String)
}
