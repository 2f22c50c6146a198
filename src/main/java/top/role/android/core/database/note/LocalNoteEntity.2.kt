/*
 * Derives sync flags for a local note by comparing its working fields with the synced copies
 * stored beside them. hasUnsyncedChanges builds on the content check and adds the pinned flag.
 */
package top.role.android.core.database.note

import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.content.NoteContentCodec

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
