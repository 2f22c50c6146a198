/*
 * Room entity for one locally stored note, holding its current fields next to a synced copy of the
 * same fields and the remote version data. Sync state, snapshot JSON and the last error record how
 * far local edits have been sent to the server.
 */
package top.role.android.core.database.note

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState

/**
 * The unique indices on localKey, noteId and clientKey are what make insert return -1 and upsert
 * replace rows, and the two owner-prefixed indices back the DAO's per-owner queries.
 */
@Entity(
    tableName = "local_notes",
    indices = [
        Index(value = ["localKey"], unique = true),
        Index(value = ["noteId"], unique = true),
        Index(value = ["clientKey"], unique = true),
        Index(value = ["localOwnerUserId", "localUpdatedAt"]),
        Index(value = ["localOwnerUserId", "dayKey"]),
    ],
)
data class LocalNoteEntity(
    @PrimaryKey(autoGenerate = true)
    val rowId: Long = 0,
    val localKey: String,
    val localOwnerUserId: String,
    val noteId: String?,
    val clientKey: String,
    val dayKey: String?,
    val onlyDay: Boolean,
    val title: String,
    val text: String,
    // Optional JSON-encoded note content.
    val contentJson: String? = null,
    val pinned: Boolean,
    val remoteStatus: NoteRemoteStatus,
    val pendingRemoteStatus: NoteRemoteStatus?,
    val syncedDayKey: String?,
    val syncedOnlyDay: Boolean,
    val syncedTitle: String,
    val syncedText: String,
    val syncedContentJson: String? = null,
    val syncedPinned: Boolean,
    val remoteVersion: Long?,
    val remoteUpdatedAt: Long?,
    val pendingSnapshotJson: String?,
    val conflictSnapshotJson: String?,
    val localUpdatedAt: Long,
    val syncState: NoteSyncState,
    val lastSyncError: String?,
)
