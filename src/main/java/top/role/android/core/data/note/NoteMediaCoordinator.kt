/*
 * Keeps local notes and their local image rows consistent inside single Room transactions, and
 * never calls the backend. An image moves from RemoteReady to Uploaded only through
 * commitUploadedImage, which also appends its remote id to the note's mediaJson. Moving or
 * deleting an image touches the note only when the image already counts as remote (Uploaded with
 * an id). Each such note change goes through markNoteChangedInTransaction, which bumps the
 * revision and picks the next sync state.
 */
package top.role.android.core.data.note

import androidx.room.withTransaction
import top.role.android.core.database.NoteDatabase
import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.database.note.entity.LocalNoteImageEntity
import top.role.android.core.database.note.repository.LocalNoteRepository
import top.role.android.core.model.image.NoteImageUploadState
import top.role.android.core.model.note.media.NoteMedia
import top.role.android.core.model.note.media.NoteMediaCodec

/**
 * 责任边界：协调本地 note 与本地 image 的引用关系；图片上传完成后把引用追加进 mediaJson，图片位置变化或删除时把 note 标记为已变更。
 * 约束：只更新 Room 状态，不直接调用后端接口。
 */
class NoteMediaCoordinator(private val database: NoteDatabase) {
    private val noteDao = database.localNoteDao()
    private val imageDao = database.localNoteImageDao()

    suspend fun commitUploadedImage(
        localRoomId: String,
        localImageId: String,
    ): LocalNoteEntity? = database.withTransaction {
        // A missing image row yields null instead of throwing; a missing parent note throws
        // LOCAL_NOTE_NOT_FOUND and rolls the transaction back.
        val localImage = imageDao.findById(localRoomId, localImageId) ?: return@withTransaction null
        var existing = requireNote(localImage.localRoomId, localImage.localNoteId)
        val remoteImageId = requireNotNull(localImage.imageId)
        require(remoteImageId.isNotBlank()) { "REMOTE_IMAGE_ID_REQUIRED" }
        // Repeat calls after a successful commit return the stored note without writing anything,
        // so retries are harmless.
        if (localImage.uploadState == NoteImageUploadState.Uploaded.rawValue) {
            return@withTransaction existing
        }
        require(localImage.uploadState == NoteImageUploadState.RemoteReady.rawValue) { "LOCAL_IMAGE_NOT_READY" }
        require(existing.status == "active") { "LOCAL_NOTE_NOT_ACTIVE" }
        require(existing.syncState != LocalNoteRepository.SYNC_CONFLICT) { "LOCAL_NOTE_HAS_CONFLICT" }
        val currentMedia = NoteMediaCodec.readModel(existing.mediaJson)
        // The duplicate check matches both type and remote id, so an id already present leaves
        // mediaJson and the revision untouched but still marks the image Uploaded.
        val alreadyContains = currentMedia.any { it.type == "image" && it.imageId == remoteImageId }
        if (!alreadyContains) {
            // The new image goes after the highest existing order: orders 0.0 and 2.5 give 3.5,
            // and empty media gives 0.0.
            val nextOrder = currentMedia.maxOfOrNull { it.order }?.plus(1.0) ?: 0.0
            val updatedMedia = currentMedia + NoteMedia(type = "image", imageId = remoteImageId, order = nextOrder)
            existing = existing.copy(mediaJson = NoteMediaCodec.stringifyModel(updatedMedia))
            existing = markNoteChangedInTransaction(existing)
        }
        // The image is marked Uploaded only after the note write, in the same transaction, so a
        // failure in either step leaves both unchanged.
        imageDao.updateUploadResult(
            localRoomId = localRoomId,
            localImageId = localImageId,
            uploadState = NoteImageUploadState.Uploaded.rawValue,
            uploadError = null,
            imageId = remoteImageId,
            updatedAt = System.currentTimeMillis(),
        )
        existing
    }

    suspend fun updateImagePosition(
        localRoomId: String,
        localImageId: String,
        position: Int,
    ): LocalNoteEntity? {
        // Validated before the transaction opens, so a negative position fails without touching
        // the database.
        require(position >= 0) { "IMAGE_POSITION_INVALID" }
        return database.withTransaction {
            val localImage = imageDao.findById(localRoomId, localImageId) ?: return@withTransaction null
            // An unchanged position returns null, the same result as a missing image or a
            // non-remote image.
            if (localImage.position == position) return@withTransaction null
            imageDao.updatePosition(
                localRoomId = localRoomId,
                localImageId = localImageId,
                position = position,
                updatedAt = System.currentTimeMillis(),
            )
            // The new position is saved even for images not yet committed; only the note update is
            // skipped.
            if (!isRemoteImage(localImage)) return@withTransaction null
            val existing = requireNote(localImage.localRoomId, localImage.localNoteId)
            markNoteChangedInTransaction(existing)
        }
    }

    suspend fun deleteImage(
        localRoomId: String,
        localImageId: String,
    ): LocalNoteImageEntity? = database.withTransaction {
        val localImage = imageDao.findById(localRoomId, localImageId) ?: return@withTransaction null
        imageDao.deleteById(localRoomId, localImageId)
        // Deleting an image that never reached the note's media leaves the note alone and returns
        // the removed row.
        if (!isRemoteImage(localImage)) return@withTransaction localImage
        val existing = requireNote(localImage.localRoomId, localImage.localNoteId)
        markNoteChangedInTransaction(existing)
        localImage
    }

    suspend fun deleteImagesForNote(
        localRoomId: String,
        localNoteId: String,
    ): List<LocalNoteImageEntity> = database.withTransaction {
        val images = imageDao.listByNote(localRoomId, localNoteId)
        if (images.isEmpty()) return@withTransaction emptyList()
        // Computed from the rows read before deletion; the note is marked changed once, however
        // many remote images were removed.
        val hasRemoteImage = images.any { isRemoteImage(it) }
        imageDao.deleteByNote(localRoomId, localNoteId)
        if (!hasRemoteImage) return@withTransaction images
        val existing = requireNote(localRoomId, localNoteId)
        markNoteChangedInTransaction(existing)
        images
    }

    /**
     * A conflict stays a conflict and keeps its error. A note without a remote id becomes
     * local-only, and any other note becomes pending. In the last two cases the last error is
     * cleared.
     */
    private suspend fun markNoteChangedInTransaction(existing: LocalNoteEntity): LocalNoteEntity {
        val nextSyncState = when {
            existing.syncState == LocalNoteRepository.SYNC_CONFLICT -> LocalNoteRepository.SYNC_CONFLICT
            existing.remoteNoteId == null -> LocalNoteRepository.SYNC_LOCAL_ONLY
            else -> LocalNoteRepository.SYNC_PENDING
        }
        return existing.copy(
            localRevision = existing.localRevision + 1,
            syncState = nextSyncState,
            lastSyncError = existing.lastSyncError.takeIf { nextSyncState == LocalNoteRepository.SYNC_CONFLICT },
            localUpdatedAt = System.currentTimeMillis(),
        ).also {
            noteDao.update(it)
        }
    }

    private suspend fun requireNote(localRoomId: String, localNoteId: String): LocalNoteEntity {
        return noteDao.findById(localRoomId, localNoteId) ?: error("LOCAL_NOTE_NOT_FOUND")
    }

    /**
     * Only committed images with a non-blank remote id are treated as referenced by the note.
     */
    private fun isRemoteImage(image: LocalNoteImageEntity): Boolean {
        return image.uploadState == NoteImageUploadState.Uploaded.rawValue && !image.imageId.isNullOrBlank()
    }
}
