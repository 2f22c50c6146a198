/*
 * Turns a persisted sync snapshot into a push request, copying its fields and converting each
 * media entry to the remote media type.
 */
package top.role.android.core.data.note.remote

import top.role.android.core.model.note.NoteSyncMedia
import top.role.android.core.model.note.PersistedNoteSyncSnapshot

/**
 * A null content throws IllegalArgumentException with NOTE_CONTENT_REQUIRED, so no request is
 * built for a snapshot without content.
 */
internal fun PersistedNoteSyncSnapshot.toRemoteRequest(): RemoteNotePushRequest =
    RemoteNotePushRequest(
        requestId = requestId,
        noteId = noteId,
        clientKey = clientKey,
        baseVersion = baseVersion,
        dayKey = dayKey,
        onlyDay = onlyDay,
        title = title,
        content = requireNotNull(content) { "NOTE_CONTENT_REQUIRED" },
        media = media.map(NoteSyncMedia::toRemoteMedia),
        pinned = pinned,
    )

private fun NoteSyncMedia.toRemoteMedia(): RemoteNoteMedia =
    RemoteNoteMedia(
        type = type,
        imageId = imageId,
        order = order,
    )
