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
import top.role.android.core.model.note.content.NoteContentCodec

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

/*
 * Derives sync flags for a local note by comparing its working fields with the synced copies
 * stored beside them. hasUnsyncedChanges builds on the content check and adds the pinned flag.
 */

/**
 * The plain field checks run first, so the content JSON is parsed only when title, text, day and
 * day-only flag all match.
 */
internal val LocalNoteEntity.hasUnsyncedContentChanges: Boolean
    get() {
        if (title != syncedTitle ||
            text != syncedText ||
            dayKey != syncedDayKey ||
            onlyDay != syncedOnlyDay
        ) {
            return true
        }
        // Compare the parsed content so formatting differences in the stored JSON do not count as changes.
        val current = NoteContentCodec.parse(contentJson)
        val synced = NoteContentCodec.parse(syncedContentJson)
        return when {
            // Two null parses count as unchanged. Exactly one null, such as readable content
            // against unreadable synced JSON, counts as a change.
            current == null && synced == null -> false
            current == null || synced == null -> true
            else -> current != synced
        }
    }

internal val LocalNoteEntity.hasUnsyncedChanges: Boolean
    get() = hasUnsyncedContentChanges ||
        pinned != syncedPinned

internal val LocalNoteEntity.hasPendingSnapshot: Boolean
    get() = !pendingSnapshotJson.isNullOrBlank()

internal val LocalNoteEntity.hasConflictSnapshot: Boolean
    get() = !conflictSnapshotJson.isNullOrBlank()

internal val LocalNoteEntity.hasTextContent: Boolean
    get() = title.isNotBlank() || text.isNotBlank()

/**
 * A non-null pending status takes precedence over the stored remoteStatus.
 */
internal val LocalNoteEntity.effectiveRemoteStatus: NoteRemoteStatus
    get() = pendingRemoteStatus ?: remoteStatus
