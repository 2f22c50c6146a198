/*
 * Reconciles one remote note snapshot into the local store for one owner. merge first looks for a
 * local row by server note id, then by a non-blank client key, then by day key for day-only
 * snapshots. With no match, it inserts a fully synced copy unless the remote copy is deleted. With
 * a match, mergeExistingNote compares the row's working fields against its synced baseline to find
 * unsent local work. It then deletes the row, finishes a queued status change, takes remote
 * fields, records a conflict, or only refreshes pin and timestamp. All reads and writes go through
 * NoteLocalRepository, and each write is skipped when the merged row equals the stored one.
 */
package top.role.android.core.data.note

import kotlinx.serialization.json.JsonElement
import top.role.android.core.database.note.LocalNoteEntity
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState
import top.role.android.core.model.note.RemoteNoteSnapshot
import top.role.android.core.model.note.content.NoteContentCodec

/**
 * Holds no state of its own, so each merge call stands alone; a snapshot that arrives late is
 * dropped by the version check.
 */
internal class NoteRemoteMergeService(
    private val noteLocalRepository: NoteLocalRepository,
) {
    suspend fun merge(
        localOwnerUserId: String,
        snapshot: RemoteNoteSnapshot,
    ) {
        val local = findMatchingLocalNote(
            localOwnerUserId = localOwnerUserId,
            snapshot = snapshot,
        )
        if (local == null) {
            mergeRemoteOnlyNote(
                localOwnerUserId = localOwnerUserId,
                snapshot = snapshot,
            )
            return
        }
        mergeExistingNote(
            local = local,
            snapshot = snapshot,
        )
    }

    /**
     * Returns the first hit in priority order. The client key lets a row with no noteId yet be
     * matched to its server copy, and a blank key is skipped so it can't match unrelated rows. The
     * day-key fallback is used only when the snapshot is day-only and has a non-blank day key.
     */
    private suspend fun findMatchingLocalNote(
        localOwnerUserId: String,
        snapshot: RemoteNoteSnapshot,
    ): LocalNoteEntity? {
        noteLocalRepository.findByNoteId(localOwnerUserId, snapshot.noteId)?.let { return it }
        snapshot.clientKey
            ?.takeIf { it.isNotBlank() }
            ?.let { clientKey ->
                noteLocalRepository.findByClientKey(localOwnerUserId, clientKey)?.let { return it }
            }
        return snapshot.takeIf { it.onlyDay }?.dayKey
            ?.takeIf { it.isNotBlank() }
            ?.let { dayKey ->
                noteLocalRepository.findDayOnlyNote(localOwnerUserId, dayKey)
            }
    }

    private suspend fun mergeRemoteOnlyNote(
        localOwnerUserId: String,
        snapshot: RemoteNoteSnapshot,
    ) {
        // A deletion for a note never seen locally needs no row, so it is dropped.
        if (snapshot.remoteStatus == NoteRemoteStatus.Deleted) return
        // Working and synced fields get the same values and the state is Synced, so
        // hasLocalContentWork finds nothing to push on the next merge. A missing or blank client
        // key becomes "remote:" plus the id, so noteId n1 gives remote:n1.
        noteLocalRepository.upsertLocal(
            LocalNoteEntity(
                localKey = LocalNoteKeys.existing(localOwnerUserId, snapshot.noteId),
                localOwnerUserId = localOwnerUserId,
                noteId = snapshot.noteId,
                clientKey = snapshot.clientKey.takeIf { !it.isNullOrBlank() }
                    ?: remoteClientKey(snapshot.noteId),
                dayKey = snapshot.dayKey,
                onlyDay = snapshot.onlyDay,
                title = snapshot.title,
                text = remotePlainText(snapshot),
                contentJson = remoteContentJson(snapshot),
                pinned = snapshot.pinned,
                remoteStatus = snapshot.remoteStatus,
                syncedDayKey = snapshot.dayKey,
                syncedOnlyDay = snapshot.onlyDay,
                syncedTitle = snapshot.title,
                syncedText = remotePlainText(snapshot),
                syncedContentJson = remoteContentJson(snapshot),
                syncedPinned = snapshot.pinned,
                remoteVersion = snapshot.version.toLong(),
                remoteUpdatedAt = snapshot.updatedAt.toLong(),
                localUpdatedAt = snapshot.updatedAt.toLong(),
                syncState = NoteSyncState.Synced,
            ),
        )
    }

    private suspend fun mergeExistingNote(
        local: LocalNoteEntity,
        snapshot: RemoteNoteSnapshot,
    ) {
        // A null stored remoteUpdatedAt counts as 0, so any remote time passes the metadata check.
        val remoteVersion = snapshot.version.toLong()
        val remoteUpdatedAt = snapshot.updatedAt.toLong()
        val localRemoteVersion = local.remoteVersion
        val localRemoteUpdatedAt = local.remoteUpdatedAt ?: 0L
        val remoteText = remotePlainText(snapshot)
        val remoteContentJson = remoteContentJson(snapshot)

        // Snapshots older than the stored version are ignored: stored 5 and incoming 4 does
        // nothing. An equal version goes on, so pin and status can still change.
        if (localRemoteVersion != null && remoteVersion < localRemoteVersion) {
            return
        }

        // Content, pin or a queued status make the row dirty. localSyncStateDirty covers a row
        // whose fields match its baseline but whose state is not yet Synced. Either way the note
        // still needs a push.
        val localContentDirty = hasLocalContentWork(local)
        val localPinnedDirty = local.pinned != local.syncedPinned
        val localMetadataDirty = local.pendingRemoteStatus != null
        val localStateDirty = localContentDirty || localPinnedDirty || localMetadataDirty
        val localSyncStateDirty = local.syncState != NoteSyncState.Synced && !localStateDirty
        val localNeedsPush = localStateDirty || localSyncStateDirty

        // Deletion is handled before any field merge, so remote fields are never copied onto a row
        // that is about to be removed or put in conflict.
        if (snapshot.remoteStatus == NoteRemoteStatus.Deleted) {
            mergeRemoteDeleted(
                local = local,
                snapshot = snapshot,
                hasLocalWork = localNeedsPush,
            )
            return
        }
        val pendingRemoteStatus = local.pendingRemoteStatus
        // When the server now shows the exact non-delete status queued locally, and neither
        // content nor pin is dirty, the queued change counts as done and the repository finalizes
        // it.
        if (
            pendingRemoteStatus != null &&
            pendingRemoteStatus != NoteRemoteStatus.Deleted &&
            pendingRemoteStatus == snapshot.remoteStatus &&
            !localContentDirty &&
            !localPinnedDirty
        ) {
            noteLocalRepository.applyLifecycleSuccess(
                localOwnerUserId = local.localOwnerUserId,
                localKey = local.localKey,
                targetStatus = pendingRemoteStatus,
                snapshot = snapshot,
            )
            return
        }

        // Only the pin can be dirty in this branch, so remote content can be taken without losing
        // local edits.
        if (!localContentDirty && !localMetadataDirty && !localSyncStateDirty) {
            val withIdentity = local.adoptRemoteIdentity(snapshot)
            // Status and pin follow updatedAt, while content follows version. For example, with a
            // stored version of 3 and updatedAt of 100, an incoming version of 3 and updatedAt of
            // 120 keeps content but moves status and pin.
            val shouldApplyRemoteMetadata = remoteUpdatedAt > localRemoteUpdatedAt
            val shouldApplyRemoteContent = localRemoteVersion == null || remoteVersion > localRemoteVersion
            // If either stored JSON is missing, the remote JSON fills both, so later baseline
            // checks have JSON on each side.
            val localBaselineRequiresContentSync = withIdentity.contentJson == null ||
                withIdentity.syncedContentJson == null
            val nextContentJson = if (shouldApplyRemoteContent || localBaselineRequiresContentSync) {
                remoteContentJson
            } else {
                withIdentity.contentJson
            }
            val nextBaselineContentJson = if (shouldApplyRemoteContent || localBaselineRequiresContentSync) {
                remoteContentJson
            } else {
                withIdentity.syncedContentJson
            }
            val nextRemoteStatus = if (shouldApplyRemoteContent || shouldApplyRemoteMetadata) {
                snapshot.remoteStatus
            } else {
                withIdentity.remoteStatus
            }

            if (localPinnedDirty) {
                // Local pin stays; only the synced baseline follows the remote.
                val nextSyncedPinned = if (shouldApplyRemoteMetadata) {
                    snapshot.pinned
                } else {
                    withIdentity.syncedPinned
                }
                // If the remote pin now equals the local pin, the pin work is finished and the
                // error is cleared; otherwise the row stays Pending and keeps its last error.
                val stillPending = withIdentity.pinned != nextSyncedPinned
                val mergedLocal = withIdentity.copy(
                    dayKey = if (shouldApplyRemoteContent) snapshot.dayKey else withIdentity.dayKey,
                    onlyDay = if (shouldApplyRemoteContent) snapshot.onlyDay else withIdentity.onlyDay,
                    title = if (shouldApplyRemoteContent) snapshot.title else withIdentity.title,
                    text = if (shouldApplyRemoteContent) remoteText else withIdentity.text,
                    contentJson = nextContentJson,
                    remoteStatus = nextRemoteStatus,
                    syncedDayKey = if (shouldApplyRemoteContent) snapshot.dayKey else withIdentity.syncedDayKey,
                    syncedOnlyDay = if (shouldApplyRemoteContent) snapshot.onlyDay else withIdentity.syncedOnlyDay,
                    syncedTitle = if (shouldApplyRemoteContent) snapshot.title else withIdentity.syncedTitle,
                    syncedText = if (shouldApplyRemoteContent) remoteText else withIdentity.syncedText,
                    syncedContentJson = nextBaselineContentJson,
                    syncedPinned = nextSyncedPinned,
                    remoteVersion = remoteVersion,
                    remoteUpdatedAt = withIdentity.remoteUpdatedAt.maxOfNullable(remoteUpdatedAt),
                    localUpdatedAt = maxOf(withIdentity.localUpdatedAt, remoteUpdatedAt),
                    syncState = if (stillPending) {
                        NoteSyncState.Pending
                    } else {
                        NoteSyncState.Synced
                    },
                    lastSyncError = if (stillPending) {
                        withIdentity.lastSyncError
                    } else {
                        null
                    },
                )
                // Comparing against the original row means a changed noteId or localKey alone
                // still causes a write.
                if (mergedLocal != local) noteLocalRepository.upsertLocal(mergedLocal)
                return
            }

            // With nothing dirty, the row is made fully clean: the queued status and the pending
            // snapshot are cleared and the state becomes Synced.
            val mergedLocal = withIdentity.copy(
                dayKey = if (shouldApplyRemoteContent) snapshot.dayKey else withIdentity.dayKey,
                onlyDay = if (shouldApplyRemoteContent) snapshot.onlyDay else withIdentity.onlyDay,
                title = if (shouldApplyRemoteContent) snapshot.title else withIdentity.title,
                text = if (shouldApplyRemoteContent) remoteText else withIdentity.text,
                contentJson = nextContentJson,
                pinned = if (shouldApplyRemoteMetadata) snapshot.pinned else withIdentity.pinned,
                remoteStatus = nextRemoteStatus,
                pendingRemoteStatus = null,
                syncedDayKey = if (shouldApplyRemoteContent) snapshot.dayKey else withIdentity.syncedDayKey,
                syncedOnlyDay = if (shouldApplyRemoteContent) snapshot.onlyDay else withIdentity.syncedOnlyDay,
                syncedTitle = if (shouldApplyRemoteContent) snapshot.title else withIdentity.syncedTitle,
                syncedText = if (shouldApplyRemoteContent) remoteText else withIdentity.syncedText,
                syncedContentJson = nextBaselineContentJson,
                syncedPinned = if (shouldApplyRemoteMetadata) snapshot.pinned else withIdentity.syncedPinned,
                remoteVersion = remoteVersion,
                remoteUpdatedAt = withIdentity.remoteUpdatedAt.maxOfNullable(remoteUpdatedAt),
                pendingSnapshotJson = null,
                pendingSnapshotVersion = null,
                localUpdatedAt = if (shouldApplyRemoteContent || shouldApplyRemoteMetadata) {
                    maxOf(withIdentity.localUpdatedAt, remoteUpdatedAt)
                } else {
                    withIdentity.localUpdatedAt
                },
                syncState = NoteSyncState.Synced,
                lastSyncError = null,
            )
            if (mergedLocal != local) noteLocalRepository.upsertLocal(mergedLocal)
            return
        }

        // From here the row holds local content or queued status work, which must not be
        // overwritten.
        val localIdentity = local.adoptRemoteIdentity(snapshot)

        // A newer remote version against unsent local edits can't be merged field by field, so the
        // repository records a conflict with a user-facing message.
        if (localRemoteVersion != null && remoteVersion > localRemoteVersion) {
            noteLocalRepository.markConflictFromRemote(
                local = localIdentity,
                snapshot = snapshot,
                userMessage = "云端正文已更新，本机仍有未同步修改",
            )
            return
        }

        // With a same or unknown version, content stays local. The pin is taken from the remote
        // only if the remote is newer and the local pin is unchanged. remoteUpdatedAt still
        // advances, so older metadata is not applied again.
        val shouldApplyRemotePinned = remoteUpdatedAt > localRemoteUpdatedAt && !localPinnedDirty
        val mergedLocal = localIdentity.copy(
            pinned = if (shouldApplyRemotePinned) snapshot.pinned else localIdentity.pinned,
            syncedPinned = if (shouldApplyRemotePinned) snapshot.pinned else localIdentity.syncedPinned,
            remoteUpdatedAt = localIdentity.remoteUpdatedAt.maxOfNullable(remoteUpdatedAt),
        )
        if (mergedLocal != local) noteLocalRepository.upsertLocal(mergedLocal)
    }

    private suspend fun mergeRemoteDeleted(
        local: LocalNoteEntity,
        snapshot: RemoteNoteSnapshot,
        hasLocalWork: Boolean,
    ) {
        // A queued local delete that the server confirms, or a row with no unsent work, is simply
        // removed.
        if (local.pendingRemoteStatus == NoteRemoteStatus.Deleted) {
            noteLocalRepository.deleteLocal(local)
            return
        }
        if (!hasLocalWork) {
            noteLocalRepository.deleteLocal(local)
            return
        }
        // Deleting now would lose local edits, so a conflict is recorded on the row carrying the
        // server's identity.
        noteLocalRepository.markConflictFromRemote(
            local = local.adoptRemoteIdentity(snapshot),
            snapshot = snapshot,
            userMessage = "云端记录已删除，本机仍有未同步修改",
        )
    }

    /**
     * A note without a noteId has never been uploaded and always counts as work. Otherwise a
     * pending snapshot, or any difference from the synced baseline, counts.
     */
    private fun hasLocalContentWork(note: LocalNoteEntity): Boolean {
        return note.noteId == null ||
            note.pendingSnapshotJson != null ||
            note.dayKey != note.syncedDayKey ||
            note.onlyDay != note.syncedOnlyDay ||
            note.title != note.syncedTitle ||
            note.text != note.syncedText ||
            !sameContentBaseline(note)
    }

    /**
     * Compares parsed JSON trees rather than strings, so formatting alone is not an edit. When
     * parse gives null, the plain text is converted instead, so a text-only row can still be
     * compared with a JSON row.
     */
    private fun sameContentBaseline(note: LocalNoteEntity): Boolean {
        val content: JsonElement = NoteContentCodec.parse(note.contentJson) ?: NoteContentCodec.fromPlainText(note.text)
        val baseline: JsonElement =
            NoteContentCodec.parse(note.syncedContentJson) ?: NoteContentCodec.fromPlainText(note.syncedText)
        return content == baseline
    }

    /**
     * Moves the row onto the server's noteId and the localKey that matches it. When the id already
     * matches, the same instance is returned unchanged.
     */
    private fun LocalNoteEntity.adoptRemoteIdentity(snapshot: RemoteNoteSnapshot): LocalNoteEntity {
        if (noteId == snapshot.noteId) return this
        return copy(
            localKey = LocalNoteKeys.existing(localOwnerUserId, snapshot.noteId),
            noteId = snapshot.noteId,
        )
    }

    private fun remoteClientKey(noteId: String): String {
        return "remote:$noteId"
    }

    /**
     * A null receiver counts as absent: null and 7 gives 7, while 9 and 7 gives 9.
     */
    private fun Long?.maxOfNullable(other: Long): Long {
        return this?.let { maxOf(it, other) } ?: other
    }

    /**
     * Structured content takes priority over the snapshot's text field; the text is used only when
     * content is null.
     */
    private fun remotePlainText(snapshot: RemoteNoteSnapshot): String {
        return snapshot.content?.let(NoteContentCodec::extractText) ?: snapshot.text
    }

    /**
     * Always yields JSON: a text-only snapshot is wrapped with fromPlainText, so local rows keep a
     * content baseline to compare against.
     */
    private fun remoteContentJson(snapshot: RemoteNoteSnapshot): String {
        return NoteContentCodec.stringify(
            snapshot.content ?: NoteContentCodec.fromPlainText(snapshot.text),
        )
    }
}
