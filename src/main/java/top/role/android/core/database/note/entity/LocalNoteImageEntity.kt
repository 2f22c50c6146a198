/*
 * Describes one image attached to a local note, with its file path, type, size and upload status.
 */
package top.role.android.core.database.note.entity

import top.role.android.core.model.image.NoteImageUploadState

/**
 * uploadState holds a NoteImageUploadState raw string, which is Pending by default.
 */
data class LocalNoteImageEntity(
    val localImageId: String,
    val localRoomId: String,
    val localNoteId: String,
    val imageId: String? = null,
    val localPath: String,
    val mime: String,
    val width: Int? = null,
    val height: Int? = null,
    val bytes: Long,
    val uploadState: String = NoteImageUploadState.Pending.rawValue,
    val uploadError: String? = null,
    val position: Int,
    val createdAt: Long,
    val updatedAt: Long,
)
