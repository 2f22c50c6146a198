/*
 * Keeps the images attached to local notes in a Room database, using the room, note and image
 * DAOs, and tracks each image's upload state. New images are checked and inserted inside one
 * transaction. Their upload state then changes through calls on this class: tryMarkUploading
 * claims an image, and markUploaded, markUploadFailed or markRemoteReady record the outcome.
 * resetInterruptedUploads is handed the Uploading and Pending values for rows left mid-upload.
 * Every state goes to the DAO as its rawValue, and every state write stamps
 * System.currentTimeMillis() as the update time. Deletes read the rows first, so callers get back
 * exactly what was removed.
 */
package top.role.android.core.database.note.repository

import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import top.role.android.core.database.NoteDatabase
import top.role.android.core.database.note.entity.LocalNoteImageEntity
import top.role.android.core.model.image.NoteImageUploadState

class LocalNoteImageRepository(private val database: NoteDatabase) {
    /**
     * The note and image DAOs are taken once, at construction. The room DAO is fetched on each
     * call inside requireRoomAndNote.
     */
    private val noteDao = database.localNoteDao()
    private val imageDao = database.localNoteImageDao()

    suspend fun addImage(image: LocalNoteImageEntity) {
        // The existence checks and field checks run in the same transaction as the insert. A
        // failing require throws IllegalArgumentException and aborts it before any row is written.
        database.withTransaction {
            requireRoomAndNote(image.localRoomId, image.localNoteId)
            require(image.localPath.isNotBlank()) { "IMAGE_LOCAL_PATH_REQUIRED" }
            require(image.mime.isNotBlank()) { "IMAGE_MIME_REQUIRED" }
            // Zero bytes is accepted; only negative sizes are rejected.
            require(image.bytes >= 0L) { "IMAGE_BYTES_INVALID" }
            imageDao.insert(image)
        }
    }

    fun observeImages(localRoomId: String, localNoteId: String): Flow<List<LocalNoteImageEntity>> =
        imageDao.observeByNote(localRoomId, localNoteId)

    suspend fun listImages(localRoomId: String, localNoteId: String): List<LocalNoteImageEntity> =
        imageDao.listByNote(localRoomId, localNoteId)

    suspend fun findImage(localRoomId: String, localImageId: String): LocalNoteImageEntity? =
        imageDao.findById(localRoomId = localRoomId, localImageId = localImageId)

    suspend fun nextPosition(localRoomId: String, localNoteId: String): Int =
        imageDao.nextPosition(localRoomId = localRoomId, localNoteId = localNoteId)

    /**
     * Pending, Failed and RemoteReady are the raw values handed to the query. Uploading and
     * Uploaded are not passed.
     */
    suspend fun findImagesToUpload(localRoomId: String, localNoteId: String): List<LocalNoteImageEntity> =
        imageDao.findImagesToUpload(
            localRoomId = localRoomId,
            localNoteId = localNoteId,
            pendingState = NoteImageUploadState.Pending.rawValue,
            failedState = NoteImageUploadState.Failed.rawValue,
            remoteReadyState = NoteImageUploadState.RemoteReady.rawValue,
        )

    suspend fun findImagesToUploadByRoom(localRoomId: String, limit: Int): List<LocalNoteImageEntity> {
        // A limit of zero or below throws IllegalArgumentException before any query runs.
        require(limit > 0) { "IMAGE_UPLOAD_LIMIT_INVALID" }
        return imageDao.findImagesToUploadByRoom(
            localRoomId = localRoomId,
            limit = limit,
            pendingState = NoteImageUploadState.Pending.rawValue,
            failedState = NoteImageUploadState.Failed.rawValue,
            remoteReadyState = NoteImageUploadState.RemoteReady.rawValue,
        )
    }

    suspend fun findUploadedImagesByNote(localRoomId: String, localNoteId: String): List<LocalNoteImageEntity> =
        imageDao.findUploadedImagesByNote(
            localRoomId = localRoomId,
            localNoteId = localNoteId,
            uploadedState = NoteImageUploadState.Uploaded.rawValue,
        )

    /**
     * Failed is not passed here, unlike the upload queries, so only the Pending and RemoteReady
     * values reach this query.
     */
    fun observePendingImagesByRoom(localRoomId: String): Flow<List<LocalNoteImageEntity>> =
        imageDao.observePendingImagesByRoom(
            localRoomId = localRoomId,
            pendingState = NoteImageUploadState.Pending.rawValue,
            remoteReadyState = NoteImageUploadState.RemoteReady.rawValue,
        )

    /**
     * Failed, Pending and RemoteReady are handed to the DAO with the current time, which the query
     * stores as the updated time.
     */
    suspend fun requeueImage(localRoomId: String, localImageId: String) {
        imageDao.requeueImage(
            localRoomId = localRoomId,
            localImageId = localImageId,
            failedState = NoteImageUploadState.Failed.rawValue,
            pendingState = NoteImageUploadState.Pending.rawValue,
            remoteReadyState = NoteImageUploadState.RemoteReady.rawValue,
            updatedAt = System.currentTimeMillis(),
        )
    }

    /**
     * The lookup and the write share a transaction, so the identity check applies to the same row
     * that gets written. A missing image throws IllegalStateException through error. An image
     * whose localNoteId differs from the stored one throws IllegalArgumentException.
     */
    suspend fun updateImage(image: LocalNoteImageEntity) = database.withTransaction {
        val current = imageDao.findById(image.localRoomId, image.localImageId)
            ?: error("LOCAL_NOTE_IMAGE_NOT_FOUND")
        require(current.localNoteId == image.localNoteId) { "LOCAL_NOTE_IMAGE_IDENTITY_CHANGED" }
        imageDao.update(image)
    }

    suspend fun updatePosition(localRoomId: String, localImageId: String, position: Int) {
        // A negative position throws before any read. If the image is absent, the method returns
        // without writing.
        require(position >= 0) { "IMAGE_POSITION_INVALID" }
        val current = imageDao.findById(localRoomId, localImageId) ?: return
        imageDao.updatePosition(localRoomId, localImageId, position, System.currentTimeMillis())
    }

    // The claim succeeded only if exactly one row moved to the uploading state.
    suspend fun tryMarkUploading(localRoomId: String, localImageId: String): Boolean =
        imageDao.tryMarkUploading(
            localRoomId = localRoomId,
            localImageId = localImageId,
            pendingState = NoteImageUploadState.Pending.rawValue,
            failedState = NoteImageUploadState.Failed.rawValue,
            uploadingState = NoteImageUploadState.Uploading.rawValue,
            updatedAt = System.currentTimeMillis(),
        ) == 1

    suspend fun markUploading(localRoomId: String, localImageId: String) {
        // The error is cleared to null, and the stored imageId is kept.
        updateUploadState(localRoomId, localImageId, NoteImageUploadState.Uploading, null)
    }

    suspend fun markUploaded(localRoomId: String, localImageId: String, imageId: String) {
        // A blank remote id throws IllegalArgumentException. On success the stored error is
        // cleared to null.
        require(imageId.isNotBlank()) { "REMOTE_IMAGE_ID_REQUIRED" }
        updateUploadState(localRoomId, localImageId, NoteImageUploadState.Uploaded, null, imageId)
    }

    suspend fun markUploadFailed(localRoomId: String, localImageId: String, errorMessage: String?) {
        updateUploadState(
            localRoomId = localRoomId,
            localImageId = localImageId,
            uploadState = NoteImageUploadState.Failed,
            uploadError = errorMessage?.take(MaxUploadErrorLength),
        )
    }

    // A missing imageId keeps the one already stored on the image.
    private suspend fun updateUploadState(
        localRoomId: String,
        localImageId: String,
        uploadState: NoteImageUploadState,
        uploadError: String?,
        imageId: String? = null,
    ) {
        // A missing image makes this a silent no-op rather than an error. The row read here also
        // supplies the stored imageId when none is passed.
        val current = imageDao.findById(localRoomId, localImageId) ?: return
        imageDao.updateUploadResult(
            localRoomId = localRoomId,
            localImageId = localImageId,
            uploadState = uploadState.rawValue,
            uploadError = uploadError,
            imageId = imageId ?: current.imageId,
            updatedAt = System.currentTimeMillis(),
        )
    }

    suspend fun resetInterruptedUploads(localRoomId: String) {
        // The Uploading and Pending values are passed so that rows left in Uploading can return to
        // Pending for another attempt.
        imageDao.resetInterruptedUploads(
            localRoomId = localRoomId,
            pendingState = NoteImageUploadState.Pending.rawValue,
            uploadingState = NoteImageUploadState.Uploading.rawValue,
            updatedAt = System.currentTimeMillis(),
        )
    }

    suspend fun deleteImage(localRoomId: String, localImageId: String): LocalNoteImageEntity? =
        database.withTransaction {
            // When the image is absent, no delete is issued, and the null tells the caller that
            // nothing was removed.
            val current = imageDao.findById(localRoomId, localImageId) ?: return@withTransaction null
            imageDao.deleteById(localRoomId, localImageId)
            current
        }

    suspend fun deleteImagesForNote(localRoomId: String, localNoteId: String): List<LocalNoteImageEntity> =
        database.withTransaction {
            // The rows are listed before the delete in the same transaction, so the returned list
            // matches what was deleted. It is empty if the note had no images.
            imageDao.listByNote(localRoomId, localNoteId).also {
                imageDao.deleteByNote(localRoomId, localNoteId)
            }
        }

    private suspend fun requireRoomAndNote(localRoomId: String, localNoteId: String) {
        val roomDao = database.localRoomDao()
        // The room is checked first, so when both the room and the note are missing the error is
        // LOCAL_ROOM_NOT_FOUND.
        require(roomDao.findById(localRoomId) != null) { "LOCAL_ROOM_NOT_FOUND" }
        require(noteDao.findById(localRoomId, localNoteId) != null) { "LOCAL_NOTE_NOT_FOUND" }
    }

    suspend fun markRemoteReady(localRoomId: String, localImageId: String, imageId: String) {
        require(imageId.isNotBlank()) { "REMOTE_IMAGE_ID_REQUIRED" }
        // The Uploading value is passed together with RemoteReady for the DAO query to match
        // against.
        val updatedRows = imageDao.markRemoteReady(
            localRoomId = localRoomId,
            localImageId = localImageId,
            imageId = imageId,
            uploadState = NoteImageUploadState.RemoteReady.rawValue,
            expectedState = NoteImageUploadState.Uploading.rawValue,
            updatedAt = System.currentTimeMillis(),
        )
        // Any count other than one, such as 0 when the image is gone or no longer matches, throws
        // IllegalStateException.
        check(updatedRows == 1) { "LOCAL_IMAGE_REMOTE_READY_UPDATE_FAILED" }
    }

    private companion object {
        /**
         * A character limit, applied with take in markUploadFailed.
         */
        const val MaxUploadErrorLength = 500
    }
}
