/*
 * Keeps a user's note images in step across local files, database rows and the server. addImage
 * copies the picked image into the local file store, records a row in the "local" upload state,
 * then tries to upload it. upload moves a row to uploading and then to uploaded or failed. Every
 * change to a note's image set also calls NoteMediaLocalRepository, which marks the note's media
 * pending or, when the note is cleared, deletes its record. Each method that takes an owner id
 * first checks it is not blank, and the methods that load a row check that its owner matches.
 */
package top.role.android.core.data.image

import android.net.Uri
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import top.role.android.core.data.image.note.NoteMediaLocalRepository
import top.role.android.core.database.entity.LocalNoteImageEntity
import top.role.android.core.model.image.MobileImageScene

class NoteImageService(
    private val localRepository: NoteImageLocalRepository,
    private val fileStore: LocalImageFileStore,
    private val sourceInspector: ImageSourceInspector,
    private val imageRepository: ImageRepository,
    private val noteMediaLocalRepository: NoteMediaLocalRepository,
) {
    fun observeImages(
        localOwnerUserId: String,
        noteLocalKey: String,
    ): Flow<List<LocalNoteImageEntity>> {
        // A blank argument fails here with an IllegalArgumentException whose message is the code
        // string, before the repository is touched.
        require(localOwnerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
        require(noteLocalKey.isNotBlank()) { "NOTE_LOCAL_KEY_REQUIRED" }
        return localRepository.observeForNote(
            localOwnerUserId = localOwnerUserId,
            noteLocalKey = noteLocalKey,
        )
    }

    fun observeMonthImageCounts(
        localOwnerUserId: String,
        startDayKey: String,
        endDayKeyExclusive: String,
    ): Flow<Map<String, Int>> {
        require(localOwnerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
        // Rows become a map from note key to image count. Map.associate keeps the last row for a
        // repeated key, so rows (a, 2), (a, 3) give {a=3}.
        return localRepository.observeMonthImageCounts(
            localOwnerUserId = localOwnerUserId,
            startDayKey = startDayKey,
            endDayKeyExclusive = endDayKeyExclusive,
        ).map { rows ->
            rows.associate { row -> row.noteLocalKey to row.imageCount }
        }
    }

    suspend fun rebindNote(
        localOwnerUserId: String,
        oldNoteLocalKey: String,
        newNoteLocalKey: String,
        noteId: String? = null,
    ) {
        require(localOwnerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
        require(oldNoteLocalKey.isNotBlank()) { "OLD_NOTE_LOCAL_KEY_REQUIRED" }
        require(newNoteLocalKey.isNotBlank()) { "NEW_NOTE_LOCAL_KEY_REQUIRED" }
        // With equal keys the image rows already point at the right note, so only the media record
        // is rebound, which still lets a noteId be attached.
        if (oldNoteLocalKey == newNoteLocalKey) {
            noteMediaLocalRepository.rebindNote(localOwnerUserId, oldNoteLocalKey, newNoteLocalKey, noteId)
            return
        }
        // Image rows move to the new key before the media record, so both end up under
        // newNoteLocalKey.
        localRepository.rebindNoteLocalKey(localOwnerUserId, oldNoteLocalKey, newNoteLocalKey)
        noteMediaLocalRepository.rebindNote(localOwnerUserId, oldNoteLocalKey, newNoteLocalKey, noteId)
    }

    suspend fun addImage(
        localOwnerUserId: String,
        noteLocalKey: String,
        sourceUri: Uri,
    ): LocalNoteImageEntity {
        require(localOwnerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
        require(noteLocalKey.isNotBlank()) { "NOTE_LOCAL_KEY_REQUIRED" }

        val sourceInfo = sourceInspector.inspect(sourceUri)
        // The file is copied before anything is written to the database, so the copy exists by the
        // time a row can refer to it.
        val localPath = fileStore.importImage(sourceUri = sourceUri, mime = sourceInfo.mime)
        val now = System.currentTimeMillis()
        val localImageKey = UUID.randomUUID().toString()
        val position = localRepository.nextPosition(localOwnerUserId, noteLocalKey)
        val entity = LocalNoteImageEntity(
            localImageKey = localImageKey,
            localOwnerUserId = localOwnerUserId,
            noteLocalKey = noteLocalKey,
            imageId = null,
            localPath = localPath,
            mime = sourceInfo.mime,
            width = sourceInfo.width,
            height = sourceInfo.height,
            bytes = sourceInfo.bytes,
            uploadState = "local",
            lastUploadError = null,
            position = position,
            createdAtMillis = now,
            updatedAtMillis = now,
        )
        // Only the database writes are guarded. If the row or the pending mark fails, the copied
        // file is deleted so no file is left without a row, and the error still reaches the
        // caller.
        try {
            localRepository.upsert(entity)
            noteMediaLocalRepository.markPending(
                localOwnerUserId = localOwnerUserId,
                noteLocalKey = noteLocalKey,
            )
        } catch (error: Throwable) {
            // Drop the imported file when the image could not be recorded.
            fileStore.delete(localPath)
            throw error
        }
        // Upload failures are recorded on the entity; the image stays local.
        runCatching {
            upload(localOwnerUserId = localOwnerUserId, localImageKey = entity.localImageKey)
        }
        // The row is read back so the caller sees the state the upload left, such as "uploaded"
        // with an imageId. If the row is gone, the entity built above is returned.
        return localRepository.get(entity.localImageKey) ?: entity
    }

    suspend fun upload(
        localOwnerUserId: String,
        localImageKey: String,
    ) {
        require(localOwnerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
        require(localImageKey.isNotBlank()) { "LOCAL_IMAGE_KEY_REQUIRED" }

        // A missing row makes the call a silent no-op, so uploading an image that was already
        // removed does nothing.
        val entity = localRepository.get(localImageKey) ?: return
        require(entity.localOwnerUserId == localOwnerUserId) { "NOTE_IMAGE_OWNER_MISMATCH" }
        // Both conditions must hold: a row marked "uploaded" with a blank imageId is sent again.
        if (entity.uploadState == "uploaded" && !entity.imageId.isNullOrBlank()) {
            return
        }
        // Each local precondition failure stores a reason code on the row and returns without
        // throwing. Only a failure during the upload itself is rethrown.
        val filePath = entity.localPath?.takeIf { it.isNotBlank() }
            ?: run {
                localRepository.markUploadFailed(entity.localImageKey, "LOCAL_IMAGE_PATH_MISSING")
                return
            }
        val localFile = File(filePath)
        if (!localFile.exists() || !localFile.isFile) {
            localRepository.markUploadFailed(entity.localImageKey, "LOCAL_IMAGE_FILE_NOT_FOUND")
            return
        }
        val bytes = entity.bytes ?: run {
            localRepository.markUploadFailed(entity.localImageKey, "IMAGE_SIZE_INVALID")
            return
        }
        // A recorded size of 0 or less is treated the same as a missing size.
        if (bytes <= 0L) {
            localRepository.markUploadFailed(entity.localImageKey, "IMAGE_SIZE_INVALID")
            return
        }
        val mime = entity.mime?.takeIf { it.isNotBlank() } ?: run {
            localRepository.markUploadFailed(entity.localImageKey, "IMAGE_MIME_MISSING")
            return
        }

        // The row is marked uploading before the network call starts, and every outcome below
        // overwrites that state.
        localRepository.markUploading(entity.localImageKey)
        try {
            val info = ImageSourceInfo(
                mime = mime,
                bytes = bytes,
                displayName = localFile.name,
                width = entity.width,
                height = entity.height,
            )
            // The upload reads the private local copy through a file Uri, not the source Uri that
            // was originally picked.
            val asset = imageRepository.uploadPrivateImage(
                sourceUri = Uri.fromFile(localFile),
                info = info,
                scene = MobileImageScene.Note,
            )
            localRepository.markUploaded(entity.localImageKey, asset.id)
            // The note is marked pending only after the server id is stored, so its media state
            // reflects the new imageId.
            noteMediaLocalRepository.markPending(localOwnerUserId, entity.noteLocalKey)
        } catch (error: Throwable) {
            // The failure is stored on the row first and then rethrown, so callers that swallow
            // it, such as addImage and uploadPending, still leave a record of it.
            localRepository.markUploadFailed(entity.localImageKey, error.normalizeUploadError())
            throw error
        }
    }

    suspend fun retryUpload(
        localOwnerUserId: String,
        localImageKey: String,
    ) {
        upload(localOwnerUserId, localImageKey)
    }

    suspend fun uploadPending(
        localOwnerUserId: String,
        limit: Int = 20,
    ) {
        require(localOwnerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
        require(limit > 0) { "IMAGE_UPLOAD_LIMIT_INVALID" }
        localRepository.resetInterruptedUploads(localOwnerUserId)
        // At most limit rows are tried per call. runCatching keeps one failing image from stopping
        // the rest, and each failure is already stored on its row by upload.
        localRepository.listPendingUploads(localOwnerUserId, limit).forEach { entity ->
            runCatching {
                upload(localOwnerUserId = localOwnerUserId, localImageKey = entity.localImageKey)
            }
        }
    }

    suspend fun removeImage(
        localOwnerUserId: String,
        localImageKey: String,
    ) {
        require(localOwnerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
        require(localImageKey.isNotBlank()) { "LOCAL_IMAGE_KEY_REQUIRED" }

        val entity = localRepository.get(localImageKey) ?: return
        require(entity.localOwnerUserId == localOwnerUserId) { "NOTE_IMAGE_OWNER_MISMATCH" }
        // The row is deleted and the note marked pending before the file is removed. If the file
        // delete throws, no row is left pointing at the file.
        localRepository.delete(entity.localImageKey)
        noteMediaLocalRepository.markPending(localOwnerUserId, entity.noteLocalKey)
        entity.localPath?.takeIf { it.isNotBlank() }?.let { fileStore.delete(it) }
    }

    suspend fun removeAllImagesForNote(
        localOwnerUserId: String,
        noteLocalKey: String,
    ) {
        require(localOwnerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
        require(noteLocalKey.isNotBlank()) { "NOTE_LOCAL_KEY_REQUIRED" }

        // The rows are read before the delete because their file paths are still needed
        // afterwards.
        val entities = localRepository.listForNote(localOwnerUserId, noteLocalKey)
        localRepository.deleteForNote(localOwnerUserId, noteLocalKey)
        // Clearing a note deletes its media record instead of marking it pending.
        noteMediaLocalRepository.deleteForNote(localOwnerUserId, noteLocalKey)
        entities.forEach { entity ->
            entity.localPath?.takeIf { it.isNotBlank() }?.let { fileStore.delete(it) }
        }
    }

    suspend fun listImages(
        localOwnerUserId: String,
        noteLocalKey: String,
    ): List<LocalNoteImageEntity> {
        // A one-time snapshot of the note's images, unlike observeImages, which keeps emitting as
        // rows change.
        return localRepository.listForNote(localOwnerUserId, noteLocalKey)
    }

    private fun Throwable.normalizeUploadError(): String {
        // The message is capped at 500 characters. A null or blank message falls back to the
        // class's simple name, so an IOException with no message is stored as "IOException".
        return message?.takeIf { it.isNotBlank() }?.take(500) ?: this::class.java.simpleName
    }
}
