/*
 * Attaches images to local notes and uploads them later. addImage copies the picked image into
 * local storage and stores a Pending row. uploadPendingByRoom then works through pending, and
 * optionally failed, rows under a mutex: it uploads each file as a private Note-scene image,
 * stores the remote id as RemoteReady, and asks the media coordinator to commit the row. Removals
 * go through the coordinator first, and local files are deleted only for the rows it reports back.
 */
package top.role.android.core.data.note

import android.net.Uri
import android.util.Log
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import top.role.android.core.data.image.ImageRepository
import top.role.android.core.data.image.ImageSourceInfo
import top.role.android.core.data.image.ImageSourceInspector
import top.role.android.core.data.image.LocalImageFileStore
import top.role.android.core.database.note.entity.LocalNoteImageEntity
import top.role.android.core.database.note.repository.LocalNoteImageRepository
import top.role.android.core.model.image.MobileImagePreview
import top.role.android.core.model.image.MobileImageScene
import top.role.android.core.model.image.MobileImageVariantKind
import top.role.android.core.model.image.NoteImageUploadState

class NoteImageService(
    private val mediaCoordinator: NoteMediaCoordinator,
    private val localRepository: LocalNoteImageRepository,
    private val fileStore: LocalImageFileStore,
    private val sourceInspector: ImageSourceInspector,
    private val imageRepository: ImageRepository,
) {
    /**
     * Serializes upload batches with recoverInterruptedUploads so a reset never runs while this
     * instance is uploading. Mutex is not reentrant, so code inside a locked block must not call
     * either method.
     */
    private val uploadMutex = Mutex()

    fun observeImages(
        localRoomId: String,
        localNoteId: String,
    ): Flow<List<LocalNoteImageEntity>> {
        return localRepository.observeImages(localRoomId, localNoteId)
    }

    suspend fun listImages(
        localRoomId: String,
        localNoteId: String,
    ): List<LocalNoteImageEntity> {
        return localRepository.listImages(localRoomId, localNoteId)
    }

    suspend fun addImage(
        localRoomId: String,
        localNoteId: String,
        sourceUri: Uri,
    ): LocalNoteImageEntity {
        require(localRoomId.isNotBlank()) { "LOCAL_ROOM_ID_REQUIRED" }
        require(localNoteId.isNotBlank()) { "LOCAL_NOTE_ID_REQUIRED" }

        // Mime, size and dimensions come from the source and are stored on the row. upload later
        // checks these stored values instead of inspecting the copied file again.
        val source = sourceInspector.inspect(sourceUri)
        val importedPath =
            fileStore.importImage(
                sourceUri = sourceUri,
                mime = source.mime,
            )
        val now = System.currentTimeMillis()
        val imageId = UUID.randomUUID().toString()
        val position = localRepository.nextPosition(localRoomId, localNoteId)
        val entity =
            LocalNoteImageEntity(
                localImageId = imageId,
                localRoomId = localRoomId,
                localNoteId = localNoteId,
                imageId = null,
                localPath = importedPath,
                mime = source.mime,
                width = source.width,
                height = source.height,
                bytes = source.bytes,
                uploadState = NoteImageUploadState.Pending.rawValue,
                uploadError = null,
                position = position,
                createdAt = now,
                updatedAt = now,
            )
        try {
            localRepository.addImage(entity)
        } catch (error: Throwable) {
            // Drop the imported copy if the row could not be stored.
            fileStore.delete(importedPath)
            throw error
        }
        // The entity comes back in the Pending state and nothing is uploaded here. A later
        // uploadPendingByRoom call sends it.
        return entity
    }

    suspend fun retryUpload(
        localRoomId: String,
        localImageId: String,
    ) {
        // Only the stored state changes here. The upload itself waits for the next batch run.
        localRepository.requeueImage(localRoomId, localImageId)
    }

    suspend fun uploadPendingByRoom(
        localRoomId: String,
        includeFailed: Boolean,
        canContinue: suspend () -> Boolean,
        limit: Int = 20,
    ) {
        // Caps the rows handled per call. For example, with limit 20 and 35 pending rows, 20 are
        // processed and the other 15 wait for another call.
        require(limit > 0) { "IMAGE_UPLOAD_LIMIT_INVALID" }
        uploadMutex.withLock {
            // canContinue is checked before the fetch and before each image, so a caller can stop
            // a batch between uploads. An upload already running finishes first.
            if (!canContinue()) return
            val pendingImages =
                if (includeFailed) {
                    localRepository.findImagesToUploadByRoom(localRoomId, limit)
                } else {
                    // Without includeFailed, this takes one snapshot of the pending flow via
                    // first() and trims it to limit.
                    localRepository.observePendingImagesByRoom(localRoomId).first().take(limit)
                }
            pendingImages.forEach { image ->
                if (!canContinue()) return
                try {
                    upload(localRoomId, image.localImageId)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    Log.w("NoteImage", "Process image failed: ${image.localImageId}", error)
                }
            }
        }
    }

    suspend fun recoverInterruptedUploads(localRoomId: String) {
        uploadMutex.withLock {
            // Runs under the same lock as batches, so rows still being uploaded by this instance
            // are never reset.
            localRepository.resetInterruptedUploads(localRoomId)
        }
    }

    private suspend fun upload(
        localRoomId: String,
        localImageId: String,
    ) {
        // Re-reads the row because the batch list may be stale. A row deleted in the meantime is
        // skipped.
        val image = localRepository.findImage(localRoomId, localImageId) ?: return
        if (image.uploadState == NoteImageUploadState.Uploaded.rawValue && !image.imageId.isNullOrBlank()) {
            return
        }
        // RemoteReady means the file reached the server but the commit did not finish. Only the
        // commit is retried, with no second upload.
        if (image.uploadState == NoteImageUploadState.RemoteReady.rawValue) {
            require(!image.imageId.isNullOrBlank()) { "REMOTE_IMAGE_ID_REQUIRED" }
            mediaCoordinator.commitUploadedImage(localRoomId, localImageId)
            return
        }
        // Acts as a claim. When it returns false, the row is left as it is and nothing is
        // uploaded.
        if (!localRepository.tryMarkUploading(localRoomId, localImageId)) {
            return
        }
        // These checks run after the claim, so each failure is written back rather than leaving
        // the row in the uploading state.
        val file = File(image.localPath)
        if (!file.exists() || !file.isFile) {
            localRepository.markUploadFailed(localRoomId, localImageId, "LOCAL_IMAGE_FILE_NOT_FOUND")
            return
        }
        if (image.bytes <= 0L) {
            localRepository.markUploadFailed(localRoomId, localImageId, "IMAGE_SIZE_INVALID")
            return
        }
        if (image.mime.isBlank()) {
            localRepository.markUploadFailed(localRoomId, localImageId, "IMAGE_MIME_MISSING")
            return
        }
        try {
            val source =
                ImageSourceInfo(
                    mime = image.mime,
                    bytes = image.bytes,
                    fileName = file.name,
                    width = image.width,
                    height = image.height,
                )
            val asset =
                imageRepository.uploadPrivateImage(
                    sourceUri = Uri.fromFile(file),
                    sourceInfo = source,
                    scene = MobileImageScene.Note,
                )
            // The remote id is saved before the commit. If the commit fails or the process dies,
            // the next pass reaches the RemoteReady branch and skips the upload.
            localRepository.markRemoteReady(
                localRoomId = localRoomId,
                localImageId = localImageId,
                imageId = asset.id,
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            localRepository.markUploadFailed(
                localRoomId = localRoomId,
                localImageId = localImageId,
                errorMessage = error.normalizeUploadError(),
            )
            // Rethrown so the batch loop logs it after the row has been marked failed.
            throw error
        }
        // This call sits outside the try, so a commit failure does not mark the upload failed and
        // the row stays RemoteReady.
        mediaCoordinator.commitUploadedImage(localRoomId, localImageId)
    }

    suspend fun updatePosition(
        localRoomId: String,
        localImageId: String,
        position: Int,
    ) {
        mediaCoordinator.updateImagePosition(
            localRoomId = localRoomId,
            localImageId = localImageId,
            position = position,
        )
    }

    suspend fun getPreview(
        imageId: String,
        kind: MobileImageVariantKind = MobileImageVariantKind.Preview,
    ): MobileImagePreview {
        return imageRepository.getPreviewUrl(imageId = imageId, kind = kind)
    }

    suspend fun removeImage(
        localRoomId: String,
        localImageId: String,
    ) {
        // A null result means nothing was deleted, and then the local file is kept.
        val deleted =
            mediaCoordinator.deleteImage(
                localRoomId = localRoomId,
                localImageId = localImageId,
            ) ?: return
        // The file is removed only after its row is gone. A failure here can leave a stray file,
        // but never a row pointing at a missing file.
        fileStore.delete(deleted.localPath)
    }

    suspend fun removeAllImagesForNote(
        localRoomId: String,
        localNoteId: String,
    ) {
        val deletedImages =
            mediaCoordinator.deleteImagesForNote(
                localRoomId = localRoomId,
                localNoteId = localNoteId,
            )
        deletedImages.forEach { image ->
            fileStore.delete(image.localPath)
        }
    }

    private fun Throwable.normalizeUploadError(): String {
        // A message is stored only when it is not blank and is cut to 500 characters; an
        // 800-character message keeps its first 500. A null or blank message falls back to the
        // exception's simple class name.
        return message?.takeIf(String::isNotBlank)?.take(500) ?: this::class.java.simpleName
    }
}
