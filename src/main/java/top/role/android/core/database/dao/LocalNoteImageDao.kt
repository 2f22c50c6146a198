/*
 * Stores and queries the images attached to local notes, one row per localImageKey, always scoped
 * by localOwnerUserId and usually by noteLocalKey. Reads are ordered by position then createdAt,
 * either once or as a Flow that re-emits when the table changes. Upload progress lives in
 * uploadState: NEW or FAILED rows are pending, markUploading moves a row to UPLOADING,
 * markUploaded or markUploadFailed ends the attempt, and resetInterruptedUploads returns UPLOADING
 * rows to NEW. The rebind and transfer updates move a note's images to a new note key or owner.
 */
package top.role.android.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import top.role.android.core.database.entity.LocalNoteImageEntity
import top.role.android.core.database.entity.NoteImageCount

@Dao
interface LocalNoteImageDao {
    /**
     * REPLACE removes any row that conflicts on a key and inserts this one, so every column is
     * overwritten rather than merged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(image: LocalNoteImageEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(images: List<LocalNoteImageEntity>)

    @Update
    suspend fun update(image: LocalNoteImageEntity)

    /**
     * Deletes run before upserts in one transaction. A key present in both lists therefore ends up
     * holding the upserted row, and a failure in either step rolls back both. An empty delete list
     * skips the DELETE, and an empty upsert list ends the call after it.
     */
    @Transaction
    suspend fun applyRemoteReconcile(
        localImageKeysToDelete: List<String>,
        imagesToUpsert: List<LocalNoteImageEntity>,
    ) {
        if (localImageKeysToDelete.isNotEmpty()) {
            deleteByLocalImageKeys(localImageKeysToDelete)
        }
        if (imagesToUpsert.isEmpty()) return
        upsertAll(imagesToUpsert)
    }

    /**
     * Ties on position fall back to createdAt, so images sharing a position keep the order in
     * which they were created.
     */
    @Query("SELECT * FROM local_note_images WHERE localOwnerUserId = :localOwnerUserId AND noteLocalKey = :noteLocalKey ORDER BY position ASC, createdAt ASC")
    fun observeForNote(localOwnerUserId: String, noteLocalKey: String): Flow<List<LocalNoteImageEntity>>

    /**
     * Counts a user's images per day, where the day is the first ten characters of the note's
     * noteDate, and only images whose note row exists are counted. The range compares text and is
     * half open: startDayKey is included and endDayKeyExclusive is not. Both keys must therefore
     * use noteDate's fixed-width format. Days without images are absent rather than zero.
     */
    @Query(
        "SELECT substr(n.noteDate, 1, 10) AS dayKey, COUNT(*) AS count " +
            "FROM local_note_images i INNER JOIN local_notes n ON n.localNoteKey = i.noteLocalKey AND n.localOwnerUserId = i.localOwnerUserId " +
            "WHERE i.localOwnerUserId = :localOwnerUserId " +
            "AND substr(n.noteDate, 1, 10) >= :startDayKey AND substr(n.noteDate, 1, 10) < :endDayKeyExclusive " +
            "GROUP BY dayKey ORDER BY dayKey ASC",
    )
    fun observeMonthImageCounts(
        localOwnerUserId: String,
        startDayKey: String,
        endDayKeyExclusive: String,
    ): Flow<List<NoteImageCount>>

    @Query("SELECT * FROM local_note_images WHERE localOwnerUserId = :localOwnerUserId AND noteLocalKey = :noteLocalKey ORDER BY position ASC, createdAt ASC")
    suspend fun listForNote(localOwnerUserId: String, noteLocalKey: String): List<LocalNoteImageEntity>

    @Query("SELECT * FROM local_note_images WHERE localImageKey = :localImageKey LIMIT 1")
    suspend fun getByLocalImageKey(localImageKey: String): LocalNoteImageEntity?

    @Query("SELECT * FROM local_note_images WHERE localOwnerUserId = :localOwnerUserId AND imageId = :imageId LIMIT 1")
    suspend fun findByImageId(localOwnerUserId: String, imageId: String): LocalNoteImageEntity?

    @Query("SELECT * FROM local_note_images WHERE localOwnerUserId = :localOwnerUserId AND noteLocalKey = :noteLocalKey AND imageId = :imageId LIMIT 1")
    suspend fun findForNoteByImageId(
        localOwnerUserId: String,
        noteLocalKey: String,
        imageId: String,
    ): LocalNoteImageEntity?

    @Query("SELECT * FROM local_note_images WHERE localOwnerUserId = :localOwnerUserId AND uploadState IN ('NEW', 'FAILED') ORDER BY createdAt ASC LIMIT :limit")
    suspend fun listPendingUploads(localOwnerUserId: String, limit: Int): List<LocalNoteImageEntity>

    /**
     * MAX is NULL when the note has no images, so COALESCE makes it -1 and the result is 0. With
     * positions 0, 1 and 4 the result is 5; gaps are never refilled.
     */
    @Query("SELECT COALESCE(MAX(position), -1) + 1 FROM local_note_images WHERE localOwnerUserId = :localOwnerUserId AND noteLocalKey = :noteLocalKey")
    suspend fun nextPosition(localOwnerUserId: String, noteLocalKey: String): Int

    /**
     * Stores the server imageId and clears any earlier error, which also drops the row out of
     * listPendingUploads.
     */
    @Query("UPDATE local_note_images SET imageId = :imageId, uploadState = 'UPLOADED', uploadError = NULL, updatedAt = :updatedAt WHERE localImageKey = :localImageKey")
    suspend fun markUploaded(localImageKey: String, imageId: String, updatedAt: Long)

    @Query("UPDATE local_note_images SET uploadState = 'FAILED', uploadError = :errorMessage, updatedAt = :updatedAt WHERE localImageKey = :localImageKey")
    suspend fun markUploadFailed(localImageKey: String, errorMessage: String?, updatedAt: Long)

    @Query("UPDATE local_note_images SET uploadState = 'UPLOADING', uploadError = NULL, updatedAt = :updatedAt WHERE localImageKey = :localImageKey")
    suspend fun markUploading(localImageKey: String, updatedAt: Long)

    /**
     * Rows still in UPLOADING go back to NEW, so listPendingUploads returns them again, and the
     * error text records why.
     */
    @Query("UPDATE local_note_images SET uploadState = 'NEW', uploadError = 'Upload interrupted', updatedAt = :updatedAt WHERE localOwnerUserId = :localOwnerUserId AND uploadState = 'UPLOADING'")
    suspend fun resetInterruptedUploads(localOwnerUserId: String, updatedAt: Long)

    @Query("UPDATE local_note_images SET position = :position, updatedAt = :updatedAt WHERE localImageKey = :localImageKey")
    suspend fun updatePosition(localImageKey: String, position: Int, updatedAt: Long)

    @Query("DELETE FROM local_note_images WHERE localImageKey = :localImageKey")
    suspend fun deleteByLocalImageKey(localImageKey: String)

    @Query("DELETE FROM local_note_images WHERE localOwnerUserId = :localOwnerUserId AND noteLocalKey = :noteLocalKey AND imageId = :imageId")
    suspend fun deleteForNoteByImageId(localOwnerUserId: String, noteLocalKey: String, imageId: String)

    @Query("DELETE FROM local_note_images WHERE localOwnerUserId = :localOwnerUserId AND noteLocalKey = :noteLocalKey")
    suspend fun deleteForNote(localOwnerUserId: String, noteLocalKey: String)

    @Query("DELETE FROM local_note_images WHERE localImageKey IN (:localImageKeys)")
    suspend fun deleteByLocalImageKeys(localImageKeys: List<String>)

    /**
     * Moves all of a note's images to a new note key under the same owner, leaving position and
     * upload state untouched.
     */
    @Query("UPDATE local_note_images SET noteLocalKey = :newNoteLocalKey, updatedAt = :updatedAt WHERE localOwnerUserId = :localOwnerUserId AND noteLocalKey = :oldNoteLocalKey")
    suspend fun rebindNoteLocalKey(localOwnerUserId: String, oldNoteLocalKey: String, newNoteLocalKey: String, updatedAt: Long)

    /**
     * OR IGNORE leaves a row with the guest owner when moving it would break a uniqueness
     * constraint, instead of failing the whole statement. The returned count is the number of rows
     * actually moved.
     */
    @Query("UPDATE OR IGNORE local_note_images SET localOwnerUserId = :accountUserId, noteLocalKey = :newNoteLocalKey, updatedAt = :updatedAt WHERE localOwnerUserId = :guestLocalOwnerId AND noteLocalKey = :oldNoteLocalKey")
    suspend fun transferNoteImages(
        guestLocalOwnerId: String,
        accountUserId: String,
        oldNoteLocalKey: String,
        newNoteLocalKey: String,
        updatedAt: Long,
    ): Int
}
