/*
 * Binds one LocalNoteImageEntity to the fourteen placeholders of an INSERT OR REPLACE into
 * local_note_images, in the same order as the column list in createQuery.
 */
package top.role.android.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import top.role.android.core.database.entity.LocalNoteImageEntity

class LocalNoteImageInsertAdapter : EntityInsertAdapter<LocalNoteImageEntity>() {
    /**
     * OR REPLACE means inserting an existing key replaces that row instead of failing.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `local_note_images` (`localImageKey`,`localOwnerUserId`,`noteLocalKey`,`imageId`,`localPath`,`mime`,`width`,`height`,`bytes`,`uploadState`,`uploadError`,`position`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Placeholder indexes are 1-based and must line up with the column order in createQuery, so
     * adding or reordering a column means changing both.
     */
    protected override fun bind(statement: SQLiteStatement, entity: LocalNoteImageEntity) {
        statement.bindText(1, entity.localImageKey)
        statement.bindText(2, entity.localOwnerUserId)
        statement.bindText(3, entity.noteLocalKey)
        // Each nullable field is read once into a local and bound as SQL NULL when absent,
        // otherwise as its value.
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
        // Int fields are widened to Long because the statement binds every integer as a 64-bit
        // value.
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
        // uploadState is non-null and stored as text, holding the same strings the DAO queries
        // compare against, such as NEW or UPLOADED.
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
    }
}
