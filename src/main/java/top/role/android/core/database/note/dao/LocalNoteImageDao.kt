/*
 * Holds the images attached to notes in local_note_images and drives each image's upload lifecycle
 * through caller-supplied state strings. Pending or failed images are claimed with
 * tryMarkUploading. They are finished with updateUploadResult or markRemoteReady, put back from
 * failed by requeueImage, and reset from uploading by resetInterruptedUploads. Most transitions
 * name the expected uploadState in their WHERE clause and return the rows changed, so a 0 tells
 * the caller the image was not in that state. Within a note, images sort by position and then
 * createdAt, and nextPosition hands out the slot after the current highest position.
 */
package top.role.android.core.database.note.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import top.role.android.core.database.note.entity.LocalNoteImageEntity

@Dao
interface LocalNoteImageDao {
    /**
     * createdAt breaks ties when two images share a position. The flow emits again whenever the
     * table changes.
     */
    @Query(
        "SELECT * FROM local_note_images WHERE localNoteId = :localNoteId AND localRoomId = :localRoomId ORDER BY position ASC, createdAt ASC",
    )
    fun observeByNote(
        localRoomId: String,
        localNoteId: String,
    ): Flow<List<LocalNoteImageEntity>>

    /**
     * Returns the same rows in the same order as observeByNote, read once.
     */
    @Query("SELECT * FROM local_note_images WHERE localNoteId = :localNoteId AND localRoomId = :localRoomId ORDER BY position ASC, createdAt ASC")
    suspend fun listByNote(
        localRoomId: String,
        localNoteId: String,
    ): List<LocalNoteImageEntity>

    /**
     * Three kinds of row qualify: pending ones; failed ones that never received an imageId; and
     * ones that have a remoteImageId and sit in the remote-ready state. Failed rows that already
     * have an imageId are left out, and so are rows currently uploading.
     */
    @Query(
        """
        SELECT * FROM local_note_images
        WHERE localRoomId = :localRoomId
          AND (
            uploadState = :pendingState
            OR (uploadState = :failedState AND imageId IS NULL)
            OR (remoteImageId IS NOT NULL AND uploadState = :remoteReadyState)
          )
        ORDER BY updatedAt ASC, createdAt ASC
        LIMIT :limit
        """,
    )
    /**
     * Oldest updatedAt comes first, so images that have waited longest lead. limit caps the batch
     * size.
     */
    suspend fun findImagesToUploadByRoom(
        localRoomId: String,
        limit: Int,
        pendingState: String,
        failedState: String,
        remoteReadyState: String,
    ): List<LocalNoteImageEntity>

    /**
     * Unlike the upload batch, this leaves out failed rows, lists the newest updatedAt first, and
     * has no limit.
     */
    @Query(
        """
        SELECT * FROM local_note_images
        WHERE localRoomId = :localRoomId
          AND (
            uploadState = :pendingState
            OR (remoteImageId IS NOT NULL AND uploadState = :remoteReadyState)
          )
        ORDER BY updatedAt DESC, createdAt ASC
        """,
    )
    fun observePendingImagesByRoom(
        localRoomId: String,
        pendingState: String,
        remoteReadyState: String,
    ): Flow<List<LocalNoteImageEntity>>

    @Query(
        "SELECT * FROM local_note_images WHERE localImageId = :localImageId AND localRoomId = :localRoomId LIMIT 1",
    )
    suspend fun findById(
        localRoomId: String,
        localImageId: String,
    ): LocalNoteImageEntity?

    @Query(
        """
        SELECT * FROM local_note_images
        WHERE localNoteId = :localNoteId
          AND localRoomId = :localRoomId
          AND imageId IS NOT NULL
          AND uploadState = :uploadedState
        """,
    )
    /**
     * Requires both a non-null imageId and the uploaded state. With no ORDER BY, the order of the
     * rows returned is not defined.
     */
    suspend fun findUploadedImagesByNote(
        localRoomId: String,
        localNoteId: String,
        uploadedState: String,
    ): List<LocalNoteImageEntity>

    @Query(
        """
        SELECT * FROM local_note_images
        WHERE localNoteId = :localNoteId
          AND localRoomId = :localRoomId
          AND (
            uploadState = :pendingState
            OR (uploadState = :failedState AND imageId IS NULL)
            OR (remoteImageId IS NOT NULL AND uploadState = :remoteReadyState)
          )
        ORDER BY position ASC, createdAt ASC
        """,
    )
    /**
     * Uses the same three-way filter as findImagesToUploadByRoom, limited to one note, in display
     * order and with no limit.
     */
    suspend fun findImagesToUpload(
        localRoomId: String,
        localNoteId: String,
        pendingState: String,
        failedState: String,
        remoteReadyState: String,
    ): List<LocalNoteImageEntity>

    /**
     * For a note with no images, MAX is NULL, NULL + 1 is NULL, and COALESCE gives 0. Positions 0,
     * 1 and 4 give 5, so gaps in the sequence are never filled.
     */
    @Query("SELECT COALESCE(MAX(position) + 1, 0) FROM local_note_images WHERE localNoteId = :localNoteId AND localRoomId = :localRoomId")
    suspend fun nextPosition(
        localRoomId: String,
        localNoteId: String,
    ): Int

    /**
     * Room's default ABORT strategy applies, so a key that is already stored throws instead of
     * replacing the row.
     */
    @Insert
    suspend fun insert(image: LocalNoteImageEntity)

    @Update
    suspend fun update(image: LocalNoteImageEntity)

    @Query(
        """
        UPDATE local_note_images
        SET position = :position, updatedAt = :updatedAt
        WHERE localImageId = :localImageId AND localRoomId = :localRoomId
        """,
    )
    /**
     * Changes only this image's position. Other images are not shifted, so two images can end up
     * with the same position, and createdAt then orders them.
     */
    suspend fun updatePosition(
        localRoomId: String,
        localImageId: String,
        position: Int,
        updatedAt: Long,
    )

    /**
     * Rewrites localRoomId on every image of the note found in sourceRoomId and returns how many
     * moved. The note row itself is not touched here.
     */
    @Query("UPDATE local_note_images SET localRoomId = :targetRoomId, updatedAt = :updatedAt WHERE localNoteId = :localNoteId AND localRoomId = :sourceRoomId")
    suspend fun moveImagesToRoom(
        sourceRoomId: String,
        targetRoomId: String,
        localNoteId: String,
        updatedAt: Long,
    ): Int

    @Query(
        """
        UPDATE local_note_images
        SET uploadState = :uploadingState,
            uploadError = NULL,
            updatedAt = :updatedAt
        WHERE localImageId = :localImageId
          AND localRoomId = :localRoomId
          AND uploadState IN (:pendingState, :failedState)
        """,
    )
    /**
     * Acts as the claim step: it returns 1 only if the image was pending or failed at that moment.
     * When two callers race for the same image, one gets 1 and the other gets 0. Remote-ready rows
     * cannot be claimed here.
     */
    suspend fun tryMarkUploading(
        localRoomId: String,
        localImageId: String,
        pendingState: String,
        failedState: String,
        uploadingState: String,
        updatedAt: Long,
    ): Int

    /**
     * Puts every image in the room that is stuck in uploadingState back to pendingState, including
     * images that have a remoteImageId. It returns nothing, so the caller cannot tell how many
     * images were reset.
     */
    @Query("UPDATE local_note_images SET uploadState = :pendingState, uploadError = NULL, updatedAt = :updatedAt WHERE localRoomId = :localRoomId AND uploadState = :uploadingState")
    suspend fun resetInterruptedUploads(
        localRoomId: String,
        pendingState: String,
        uploadingState: String,
        updatedAt: Long,
    )

    @Query(
        """
        UPDATE local_note_images
        SET uploadState = :uploadState,
            uploadError = :uploadError,
            imageId = :imageId,
            updatedAt = :updatedAt
        WHERE localImageId = :localImageId
          AND localRoomId = :localRoomId
        """,
    )
    /**
     * Has no state guard: the given state, error and imageId are written whatever the row
     * currently holds. A null imageId clears a stored one.
     */
    suspend fun updateUploadResult(
        localRoomId: String,
        localImageId: String,
        uploadState: String,
        uploadError: String?,
        imageId: String?,
        updatedAt: Long,
    )

    @Query(
        """
        UPDATE local_note_images
        SET imageId = :imageId,
            uploadState = :uploadState,
            uploadError = NULL,
            updatedAt = :updatedAt
        WHERE localImageId = :localImageId
          AND localRoomId = :localRoomId
          AND uploadState = :expectedState
        """,
    )
    /**
     * Sets imageId and the new state only while uploadState still equals expectedState. It returns
     * 0 if another step changed the state first.
     */
    suspend fun markRemoteReady(
        localRoomId: String,
        localImageId: String,
        imageId: String,
        uploadState: String,
        expectedState: String,
        updatedAt: Long,
    ): Int

    // Images already known remotely go back to the remote-ready state instead of a fresh upload.
    @Query(
        """
        UPDATE local_note_images
        SET uploadState = CASE WHEN remoteImageId IS NOT NULL THEN :remoteReadyState ELSE :pendingState END,
            uploadError = NULL,
            updatedAt = :updatedAt
        WHERE localImageId = :localImageId
          AND localRoomId = :localRoomId
          AND uploadState = :failedState
        """,
    )
    /**
     * Returns 1 when a failed image was requeued and 0 for any other state, so an image that is
     * uploading or already uploaded stays as it is.
     */
    suspend fun requeueImage(
        localRoomId: String,
        localImageId: String,
        failedState: String,
        pendingState: String,
        remoteReadyState: String,
        updatedAt: Long,
    ): Int

    @Query("DELETE FROM local_note_images WHERE localImageId = :localImageId AND localRoomId = :localRoomId")
    suspend fun deleteById(
        localRoomId: String,
        localImageId: String,
    )

    /**
     * Removes every image of the note within the room. Images moved to another room by
     * moveImagesToRoom are not matched.
     */
    @Query("DELETE FROM local_note_images WHERE localNoteId = :localNoteId AND localRoomId = :localRoomId")
    suspend fun deleteByNote(
        localRoomId: String,
        localNoteId: String,
    )
}
