/*
 * Derives flags from a stored note row by comparing fields with their synced copies, checking
 * owner and snapshot strings for content, and choosing which remote status applies.
 */
@file:JvmName("LocalNoteEntityKt")

package top.role.android.core.database.note

import top.role.android.core.model.note.NoteRemoteStatus

val LocalNoteEntity.hasOwner: Boolean
    get() = !localOwnerUserId.isNullOrBlank()

/**
 * Any one of these five fields differing from its synced copy makes this true.
 */
val LocalNoteEntity.hasUnsyncedChanges: Boolean
    get() = title != syncedTitle ||
        text != syncedText ||
        dayKey != syncedDayKey ||
        onlyDay != syncedOnlyDay ||
        pinned != syncedPinned

val LocalNoteEntity.hasPendingSnapshot: Boolean
    get() = !pendingSnapshotJson.isNullOrBlank()

val LocalNoteEntity.hasConflictSnapshot: Boolean
    get() = !conflictSnapshotJson.isNullOrBlank()

val LocalNoteEntity.hasContent: Boolean
    get() = title.isNotBlank() || text.isNotBlank()

/**
 * A non-null pending status overrides remoteStatus.
 */
val LocalNoteEntity.effectiveRemoteStatus: NoteRemoteStatus
    get() = pendingRemoteStatus ?: remoteStatus
