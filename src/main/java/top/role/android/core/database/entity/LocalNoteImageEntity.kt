/*
 * Room table with one row per image attached to a local note, scoped by owning user and ordered by
 * position.
 */
package top.role.android.core.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows one image per position within an owner's note, so inserting into an
 * occupied slot violates it.
 */
@Entity(
    tableName = "local_note_images",
    indices = [
        Index(
            value = ["localOwnerUserId", "noteLocalKey", "position"],
            unique = true,
        ),
        Index(value = ["localOwnerUserId", "noteLocalKey"]),
        Index(value = ["localOwnerUserId", "imageId"]),
    ],
)
data class LocalNoteImageEntity(
    @PrimaryKey val localImageKey: String,
    val localOwnerUserId: String,
    val noteLocalKey: String,
    val imageId: String?,
    val localPath: String?,
    val mime: String?,
    val width: Int?,
    val height: Int?,
    val bytes: Long?,
    val uploadState: String,
    val uploadError: String?,
    val position: Int,
    val createdAt: Long,
    val updatedAt: Long,
)
