/*
 * Binds one LocalNoteImageEntity to an UPDATE OR ABORT of local_note_images, which rewrites all
 * fourteen columns of the row whose localImageKey equals the entity's.
 */
package top.role.android.core.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import top.role.android.core.database.entity.LocalNoteImageEntity

class LocalNoteImageUpdateAdapter : EntityDeleteOrUpdateAdapter<LocalNoteImageEntity>() {
    /**
     * OR ABORT makes a constraint violation fail the statement and undo its changes. If no row has
     * the key, nothing changes and no error is raised.
     */
    protected override fun createQuery(): String = "UPDATE OR ABORT `local_note_images` SET `localImageKey` = ?,`localOwnerUserId` = ?,`noteLocalKey` = ?,`imageId` = ?,`localPath` = ?,`mime` = ?,`width` = ?,`height` = ?,`bytes` = ?,`uploadState` = ?,`uploadError` = ?,`position` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `localImageKey` = ?"

    /**
     * Parameters 1 to 14 follow the SET list and parameter 15 is the WHERE key, so the order here
     * must match createQuery exactly.
     */
    protected override fun bind(statement: SQLiteStatement, entity: LocalNoteImageEntity) {
        statement.bindText(1, entity.localImageKey)
        statement.bindText(2, entity.localOwnerUserId)
        statement.bindText(3, entity.noteLocalKey)
        val _tmpImageId: String? = entity.imageId
        if (_tmpImageId == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, _tmpImageId)
        }
        val _tmpLocalPath: String? = entity.localPath
        if (_tmpLocalPath == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, _tmpLocalPath)
        }
        val _tmpMime: String? = entity.mime
        if (_tmpMime == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpMime)
        }
        // Width and height are widened from Int to Long for binding, and NULL leaves an unknown
        // size empty.
        val _tmpWidth: Int? = entity.width
        if (_tmpWidth == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, _tmpWidth.toLong())
        }
        val _tmpHeight: Int? = entity.height
        if (_tmpHeight == null) {
            statement.bindNull(8)
        } else {
            statement.bindLong(8, _tmpHeight.toLong())
        }
        val _tmpBytes: Long? = entity.bytes
        if (_tmpBytes == null) {
            statement.bindNull(9)
        } else {
            statement.bindLong(9, _tmpBytes)
        }
        statement.bindText(10, entity.uploadState)
        val _tmpUploadError: String? = entity.uploadError
        if (_tmpUploadError == null) {
            statement.bindNull(11)
        } else {
            statement.bindText(11, _tmpUploadError)
        }
        statement.bindLong(12, entity.position.toLong())
        statement.bindLong(13, entity.createdAt)
        statement.bindLong(14, entity.updatedAt)
        // The WHERE key is the entity's own localImageKey, which is also written at parameter 1,
        // so this update never changes a row's key.
        statement.bindText(15, entity.localImageKey)
    }
}
