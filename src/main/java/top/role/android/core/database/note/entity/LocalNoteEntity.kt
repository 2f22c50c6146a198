/*
 * Holds one note as stored locally, along with its remote, revision, snapshot and sync fields;
 * instances are immutable, so updates go through copy.
 */
package top.role.android.core.database.note.entity

/**
 * Callers must pass ids, clientKey, dayKey (even when null), onlyDay, title, text and
 * localUpdatedAt; everything else defaults to active, localOnly, revision zero, unpinned and null.
 */
data class LocalNoteEntity(
    val localNoteId: String,
    val localRoomId: String,
    val remoteNoteId: String? = null,
    val clientKey: String,
    val dayKey: String?,
    val onlyDay: Boolean,
    val title: String,
    val text: String,
    val contentJson: String? = null,
    val mediaJson: String? = null,
    val pinned: Boolean = false,
    val status: String = "active",
    val archivedAt: Long? = null,
    val deletedAt: Long? = null,
    val localRevision: Long = 0L,
    val submittedRevision: Long? = null,
    val remoteVersion: Long? = null,
    val remoteUpdatedAt: Long? = null,
    val pendingSnapshotJson: String? = null,
    val pendingSnapshotBaseVersion: Long? = null,
    val conflictSnapshotJson: String? = null,
    val syncState: String = "localOnly",
    val lastSyncError: String? = null,
    val localUpdatedAt: Long
)
