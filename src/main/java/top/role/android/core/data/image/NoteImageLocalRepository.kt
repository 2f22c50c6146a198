/*
 * Wraps the local note-image DAO, passing owner and note keys straight through and stamping each
 * mutating call (upload status changes, rebinding, repositioning, interrupted-upload reset) with
 * the current wall-clock time. Reads come back either as one-shot suspend lists or as Flows.
 * reconcileAuthoritativeRemoteMedia is the one method with its own logic. It treats the remote
 * list as the truth for the note, merges it with the existing rows by image id, and applies
 * removals and upserts through a single DAO call. It returns the stale rows' local file paths so
 * the caller can act on the files.
 */
package top.role.android.core.data.image

import kotlinx.coroutines.flow.Flow
import top.role.android.core.database.dao.LocalNoteImageDao
import top.role.android.core.database.entity.LocalNoteImageEntity
import top.role.android.core.database.entity.NoteImageCount
import top.role.android.core.model.note.PersistedNoteMediaItem

class NoteImageLocalRepository(
    private val dao: LocalNoteImageDao,
) {
    fun observeForNote(localOwnerUserId: String, noteLocalKey: String): Flow<List<LocalNoteImageEntity>> =
        dao.observeForNote(localOwnerUserId, noteLocalKey)

    fun observeMonthImageCounts(
        localOwnerUserId: String,
        startDayKey: String,
        endDayKeyExclusive: String,
    ): Flow<List<NoteImageCount>> =
        dao.observeMonthImageCounts(localOwnerUserId, startDayKey, endDayKeyExclusive)

    suspend fun listForNote(localOwnerUserId: String, noteLocalKey: String): List<LocalNoteImageEntity> =
        dao.listForNote(localOwnerUserId, noteLocalKey)

    suspend fun get(localImageKey: String): LocalNoteImageEntity? =
        dao.getByLocalImageKey(localImageKey)

    suspend fun upsert(image: LocalNoteImageEntity) {
        dao.upsert(image)
    }

    suspend fun nextPosition(localOwnerUserId: String, noteLocalKey: String): Int =
        dao.nextPosition(localOwnerUserId, noteLocalKey)

    suspend fun listPendingUploads(localOwnerUserId: String, limit: Int = 20): List<LocalNoteImageEntity> =
        dao.listPendingUploads(localOwnerUserId, limit)

    suspend fun markUploading(localImageKey: String) {
        dao.markUploading(localImageKey, System.currentTimeMillis())
    }

    suspend fun markUploaded(localImageKey: String, imageId: String) {
        dao.markUploaded(localImageKey, imageId, System.currentTimeMillis())
    }

    suspend fun markUploadFailed(localImageKey: String, errorMessage: String) {
        dao.markUploadFailed(localImageKey, errorMessage, System.currentTimeMillis())
    }

    suspend fun resetInterruptedUploads(localOwnerUserId: String) {
        dao.resetInterruptedUploads(localOwnerUserId, System.currentTimeMillis())
    }

    suspend fun rebindNoteLocalKey(
        localOwnerUserId: String,
        oldNoteLocalKey: String,
        newNoteLocalKey: String,
    ) {
        // Equal keys skip the DAO entirely, so no rows are touched and no timestamp is rewritten.
        if (oldNoteLocalKey == newNoteLocalKey) {
            return
        }
        dao.rebindNoteLocalKey(localOwnerUserId, oldNoteLocalKey, newNoteLocalKey, System.currentTimeMillis())
    }

    suspend fun updatePosition(localImageKey: String, position: Int) {
        dao.updatePosition(localImageKey, position, System.currentTimeMillis())
    }

    suspend fun delete(localImageKey: String) {
        dao.deleteByLocalImageKey(localImageKey)
    }

    suspend fun deleteForNote(localOwnerUserId: String, noteLocalKey: String) {
        dao.deleteForNote(localOwnerUserId, noteLocalKey)
    }

    suspend fun reconcileAuthoritativeRemoteMedia(
        localOwnerUserId: String,
        noteLocalKey: String,
        remoteMedia: List<PersistedNoteMediaItem>,
    ): NoteImageRemoteReconcileResult {
        require(localOwnerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
        require(noteLocalKey.isNotBlank()) { "NOTE_LOCAL_KEY_REQUIRED" }
        // One timestamp is shared by every row written in this reconcile, so they all carry the
        // same updatedAt.
        val now = System.currentTimeMillis()
        // Remote order values only drive sorting, and positions are then renumbered densely. For
        // example, A(5), B(2), C(9) becomes B=0, A=1, C=2, and because sortedBy is stable, ties
        // keep their input order.
        val normalizedMedia = remoteMedia
            .sortedBy(PersistedNoteMediaItem::order)
            .mapIndexed { index, item -> PersistedNoteMediaItem(item.imageId, index) }
        normalizedMedia.forEach { item ->
            require(item.imageId.isNotBlank()) { "INVALID_REMOTE_NOTE_MEDIA_IMAGE_ID" }
        }
        val imageIds = normalizedMedia.map(PersistedNoteMediaItem::imageId)
        // Blank or duplicate image ids throw before any DAO read or write, so a bad remote list
        // changes nothing locally.
        require(imageIds.distinct().size == imageIds.size) { "DUPLICATE_REMOTE_NOTE_MEDIA" }
        val existingRows = dao.listForNote(localOwnerUserId, noteLocalKey)
        // Rows with a null or blank imageId (not yet uploaded) are excluded from the lookup. If
        // two rows share an id, toMap keeps the later one.
        val existingByImageId = existingRows
            .mapNotNull { row -> row.imageId?.takeIf(String::isNotBlank)?.let { it to row } }
            .toMap()
        // A matched row keeps its local key, path, hash and createdAt but is forced to uploaded
        // with the remote position. An unmatched remote item becomes a new row that knows only its
        // image id.
        val reconciledRows = normalizedMedia.map { remoteItem ->
            existingByImageId[remoteItem.imageId]?.copy(
                uploadStatus = "uploaded",
                errorMessage = null,
                position = remoteItem.order,
                updatedAt = now,
            ) ?: LocalNoteImageEntity(
                localImageKey = remoteLocalImageKey(localOwnerUserId, noteLocalKey, remoteItem.imageId),
                localOwnerUserId = localOwnerUserId,
                noteLocalKey = noteLocalKey,
                imageId = remoteItem.imageId,
                localPath = null,
                imageUrlPath = null,
                mimeType = null,
                fileSizeByte = null,
                contentSha256 = null,
                uploadStatus = "uploaded",
                errorMessage = null,
                position = remoteItem.order,
                createdAt = now,
                updatedAt = now,
            )
        }
        val imageIdSet = imageIds.toSet()
        // Only rows bound to a remote image that is no longer present are stale
        val staleRows = existingRows.filter { row ->
            row.imageId?.takeIf(String::isNotBlank)?.let { it !in imageIdSet } ?: false
        }
        // Paths come only from stale rows with a non-blank localPath and are deduplicated. They
        // are returned, not deleted here.
        val removedLocalPaths = staleRows
            .mapNotNull { row -> row.localPath?.takeIf(String::isNotBlank) }
            .distinct()
        // Deletions and upserts are handed over together in one call rather than as separate DAO
        // operations.
        dao.applyRemoteReconcile(
            removeLocalImageKeys = staleRows.map(LocalNoteImageEntity::localImageKey),
            upserts = reconciledRows,
        )
        return NoteImageRemoteReconcileResult(removedLocalPaths = removedLocalPaths)
    }

    /**
     * The key is derived only from its inputs, so reconciling the same image again produces the
     * same key, e.g. "remote:u1:n1:img7".
     */
    private fun remoteLocalImageKey(
        localOwnerUserId: String,
        noteLocalKey: String,
        imageId: String,
    ): String = "remote:$localOwnerUserId:$noteLocalKey:$imageId"
}
