/*
 * Refreshes one note's media list from the server and reconciles it with the locally stored media
 * record for that note. refreshOne checks its inputs, backs off while a local upload is waiting or
 * syncing, fetches and normalizes the remote list, then re-reads local state and branches on its
 * sync state. Synced or absent records take the remote list as authoritative, Pending records go
 * through a version comparison, and Conflict records get a fresh remote snapshot. Exceptions from
 * the checks, repositories, remote source or file store, other than file deletion, come back as a
 * failed Result instead of being thrown.
 */
package top.role.android.core.data.image.note

import top.role.android.core.data.image.LocalImageFileStore
import top.role.android.core.data.image.NoteImageLocalRepository
import top.role.android.core.model.note.NoteMediaSyncState
import top.role.android.core.model.note.PersistedNoteMediaConflictSnapshot
import top.role.android.core.model.note.PersistedNoteMediaItem

/**
 * Combines two local repositories, one remote source and the file store, and holds no state of its
 * own between calls.
 */
class NoteMediaRefreshService(
    private val imageLocalRepository: NoteImageLocalRepository,
    private val mediaLocalRepository: NoteMediaLocalRepository,
    private val mediaRemoteDataSource: NoteMediaRemoteDataSource,
    private val fileStore: LocalImageFileStore,
) {
    /**
     * Returns the outcome as a NoteMediaRefreshResult inside a Result, for example Refreshed with
     * the remote version and item count, or SkippedInFlight when a local sync owns the record.
     */
    suspend fun refreshOne(
        ownerUserId: String,
        noteLocalKey: String,
        noteId: String,
    ): Result<NoteMediaRefreshResult> {
        return runCatching {
            // A blank argument makes require throw, and runCatching turns that into a failure
            // whose message is the code string, before any repository call.
            require(ownerUserId.isNotBlank()) { "OWNER_USER_ID_REQUIRED" }
            require(noteLocalKey.isNotBlank()) { "NOTE_LOCAL_KEY_REQUIRED" }
            require(noteId.isNotBlank()) { "NOTE_ID_REQUIRED" }

            // A null entity means no local media record exists yet, which later takes the
            // authoritative-remote path.
            val entity = mediaLocalRepository.findForNote(ownerUserId, noteLocalKey)
            if (
                entity?.syncState == NoteMediaSyncState.Waiting ||
                entity?.syncState == NoteMediaSyncState.Syncing
            ) {
                // This returns from refreshOne itself, not just the lambda, so the remote fetch is
                // never made while an upload is active.
                return Result.success(NoteMediaRefreshResult.SkippedInFlight)
            }

            val remote = mediaRemoteDataSource.getNoteMedia(noteId)
            // Guards against storing another note's media under this key, and fails the whole
            // refresh on a mismatch.
            require(remote.noteId == noteId) { "NOTE_MEDIA_REMOTE_ID_MISMATCH" }
            val remoteVersion = remote.version
            val remoteUpdatedAt = remote.updatedAt
            // Example: server orders 5, 2 and 9 become orders 0, 1 and 2 in the sorted sequence,
            // so stored orders are always contiguous from zero.
            val remoteMedia = normalizeRemoteMedia(
                remote.media.map { mediaDto ->
                    PersistedNoteMediaItem(
                        imageId = mediaDto.imageId,
                        order = mediaDto.order,
                    )
                },
            )

            // Local state is read again because it may have changed while the remote call ran.
            val latest = mediaLocalRepository.findForNote(ownerUserId, noteLocalKey)
            if (
                latest?.syncState == NoteMediaSyncState.Waiting ||
                latest?.syncState == NoteMediaSyncState.Syncing
            ) {
                return Result.success(NoteMediaRefreshResult.SkippedInFlight)
            }

            // A null state means the record was absent on the second read, so it is treated like
            // Synced.
            when (latest?.syncState) {
                null,
                NoteMediaSyncState.Synced -> {
                    // Runs before the result is built, so Refreshed is only returned after the
                    // local image and media records are written.
                    applyAuthoritativeRemote(
                        ownerUserId = ownerUserId,
                        noteLocalKey = noteLocalKey,
                        noteId = noteId,
                        remoteVersion = remoteVersion,
                        remoteUpdatedAt = remoteUpdatedAt,
                        remoteMedia = remoteMedia,
                    )
                    // mediaCount counts the normalized list, which equals the server list size
                    // because duplicates were rejected.
                    NoteMediaRefreshResult.Refreshed(
                        noteId = noteId,
                        version = remoteVersion,
                        mediaCount = remoteMedia.size,
                    )
                }

                NoteMediaSyncState.Pending -> {
                    // latest is non-null here because its state matched Pending, so its stored
                    // remote version can be passed on.
                    handlePendingRemote(
                        ownerUserId = ownerUserId,
                        noteLocalKey = noteLocalKey,
                        noteId = noteId,
                        localRemoteVersion = latest.remoteVersion,
                        remoteVersion = remoteVersion,
                        remoteUpdatedAt = remoteUpdatedAt,
                        remoteMedia = remoteMedia,
                    )
                }

                NoteMediaSyncState.Conflict -> {
                    // The existing conflict is overwritten with the newest remote snapshot while
                    // the earlier sync error is carried over unchanged.
                    mediaLocalRepository.markConflict(
                        ownerUserId = ownerUserId,
                        noteLocalKey = noteLocalKey,
                        conflict = PersistedNoteMediaConflictSnapshot(
                            remoteNoteId = noteId,
                            remoteVersion = remoteVersion,
                            remoteUpdatedAt = remoteUpdatedAt,
                            remoteMedia = remoteMedia,
                        ),
                        error = latest.lastSyncError,
                    )
                    NoteMediaRefreshResult.Conflict(
                        noteId = noteId,
                        remoteVersion = remoteVersion,
                    )
                }

                NoteMediaSyncState.Waiting,
                NoteMediaSyncState.Syncing -> NoteMediaRefreshResult.SkippedInFlight
            }
        }
    }

    /**
     * Decides how a Pending local edit meets the server. Example: stored version 3 and remote 3
     * keeps the local edit, stored 3 and remote 4 is a version conflict, no stored version and
     * remote 0 adopts a baseline, no stored version and remote 2 is a baseline conflict.
     */
    private suspend fun handlePendingRemote(
        ownerUserId: String,
        noteLocalKey: String,
        noteId: String,
        localRemoteVersion: Long?,
        remoteVersion: Long,
        remoteUpdatedAt: Long,
        remoteMedia: List<PersistedNoteMediaItem>,
    ): NoteMediaRefreshResult {
        return when {
            localRemoteVersion != null -> {
                // Equal versions mean nobody else changed the server copy since the local edit's
                // baseline, so nothing is written.
                if (remoteVersion == localRemoteVersion) {
                    NoteMediaRefreshResult.PreservedLocal(
                        noteId = noteId,
                        version = remoteVersion,
                    )
                } else {
                    markVersionConflict(
                        ownerUserId = ownerUserId,
                        noteLocalKey = noteLocalKey,
                        noteId = noteId,
                        remoteVersion = remoteVersion,
                        remoteUpdatedAt = remoteUpdatedAt,
                        remoteMedia = remoteMedia,
                        error = "MEDIA_VERSION_CONFLICT",
                    )
                    NoteMediaRefreshResult.Conflict(
                        noteId = noteId,
                        remoteVersion = remoteVersion,
                    )
                }
            }

            // With no stored baseline, a non-zero remote version means the server already holds
            // media the local edit never saw.
            remoteVersion != 0L -> {
                markVersionConflict(
                    ownerUserId = ownerUserId,
                    noteLocalKey = noteLocalKey,
                    noteId = noteId,
                    remoteVersion = remoteVersion,
                    remoteUpdatedAt = remoteUpdatedAt,
                    remoteMedia = remoteMedia,
                    error = "MEDIA_REMOTE_BASELINE_CONFLICT",
                )
                NoteMediaRefreshResult.Conflict(
                    noteId = noteId,
                    remoteVersion = remoteVersion,
                )
            }

            else -> {
                // Only the remote identity, version and timestamp are recorded, the remote media
                // list is not passed, so the pending local media stays in place for a later
                // upload.
                mediaLocalRepository.adoptRemoteBaselinePreservingLocal(
                    ownerUserId = ownerUserId,
                    noteLocalKey = noteLocalKey,
                    remoteNoteId = noteId,
                    remoteVersion = remoteVersion,
                    remoteUpdatedAt = remoteUpdatedAt,
                )
                NoteMediaRefreshResult.BaselineEstablished(
                    noteId = noteId,
                    version = remoteVersion,
                )
            }
        }
    }

    /**
     * Image rows are reconciled first so their removed file paths are known, then the media record
     * is marked with the remote version, and only after both writes are files deleted.
     */
    private suspend fun applyAuthoritativeRemote(
        ownerUserId: String,
        noteLocalKey: String,
        noteId: String,
        remoteVersion: Long,
        remoteUpdatedAt: Long,
        remoteMedia: List<PersistedNoteMediaItem>,
    ) {
        // The returned removedLocalPaths lists the local files of images that the remote list no
        // longer contains.
        val reconciled = imageLocalRepository.reconcileAuthoritativeRemoteMedia(
            ownerUserId = ownerUserId,
            noteLocalKey = noteLocalKey,
            remoteMedia = remoteMedia,
        )
        mediaLocalRepository.applyAuthoritativeRemote(
            ownerUserId = ownerUserId,
            noteLocalKey = noteLocalKey,
            remoteNoteId = noteId,
            remoteVersion = remoteVersion,
            remoteUpdatedAt = remoteUpdatedAt,
        )
        // File deletion failures are ignored so one bad path does not stop the rest.
        reconciled.removedLocalPaths.forEach { localPath ->
            runCatching { fileStore.delete(localPath) }
        }
    }

    /**
     * Shared by both conflict cases in handlePendingRemote, which differ only in the error code
     * stored with the snapshot.
     */
    private suspend fun markVersionConflict(
        ownerUserId: String,
        noteLocalKey: String,
        noteId: String,
        remoteVersion: Long,
        remoteUpdatedAt: Long,
        remoteMedia: List<PersistedNoteMediaItem>,
        error: String,
    ) {
        mediaLocalRepository.markConflict(
            ownerUserId = ownerUserId,
            noteLocalKey = noteLocalKey,
            conflict = PersistedNoteMediaConflictSnapshot(
                remoteNoteId = noteId,
                remoteVersion = remoteVersion,
                remoteUpdatedAt = remoteUpdatedAt,
                remoteMedia = remoteMedia,
            ),
            error = error,
        )
    }

    // Sorts by order, renumbers orders from zero and rejects duplicate image ids.
    private fun normalizeRemoteMedia(
        media: List<PersistedNoteMediaItem>,
    ): List<PersistedNoteMediaItem> {
        // sortedBy is stable, so items with equal order keep the server's sequence before being
        // renumbered.
        val normalized = media
            .sortedBy { it.order }
            .mapIndexed { index, item ->
                PersistedNoteMediaItem(
                    imageId = item.imageId,
                    order = index,
                )
            }
        // This runs before local state is read again, so a duplicate image id fails the refresh
        // without any local write.
        require(normalized.map(PersistedNoteMediaItem::imageId).distinct().size == normalized.size) {
            "DUPLICATE_REMOTE_NOTE_MEDIA"
        }
        return normalized
    }
}
