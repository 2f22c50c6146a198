/*
 * Stores, as a Room row, an image attached to a local note. Each row names its parent note through
 * the composite ownerUserId and noteLocalKey pair, so deleting that note row also deletes its
 * images.
 */
package top.role.android.core.database.note

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * 本地笔记图片实体
 */
@Entity(
    tableName = "local_note_images",
    primaryKeys = ["localImageKey"],
    foreignKeys = [
        ForeignKey(
            entity = LocalNoteEntity::class,
            parentColumns = ["ownerUserId", "localKey"],
            childColumns = ["ownerUserId", "noteLocalKey"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("ownerUserId", "noteLocalKey", "position")],
)
/**
 * The index starts with both foreign-key columns, so finding a note's child rows during cascade
 * deletes avoids a full table scan.
 */
data class LocalNoteImageEntity(
    val localImageKey: String,
    val ownerUserId: String,
    val noteLocalKey: String,
    val imageId: String?,
    val localPath: String,
    val mime: String,
    val width: Int?,
    val height: Int?,
    val bytes: Long,
    val uploadState: String,
    val uploadError: String?,
    val position: Int,
    val createdAt: Long,
    val updatedAt: Long,
)
