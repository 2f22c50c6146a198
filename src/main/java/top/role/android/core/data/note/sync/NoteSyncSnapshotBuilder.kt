/*
 * Converts a local note entity into a persisted sync snapshot. It copies the note's fields, parses
 * the stored content JSON into a JSON element and maps stored media into sync media entries.
 */
package top.role.android.core.data.note.sync

import java.util.UUID

import kotlinx.serialization.json.Json

import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.model.note.NoteSyncMedia
import top.role.android.core.model.note.PersistedNoteSyncSnapshot
import top.role.android.core.model.note.media.NoteMediaCodec

class NoteSyncSnapshotBuilder(
    private val json: Json,
) {
    fun build(note: LocalNoteEntity): PersistedNoteSyncSnapshot {
        // A note without content JSON fails here with IllegalArgumentException carrying
        // NOTE_CONTENT_REQUIRED, before any snapshot is built.
        val contentJson = requireNotNull(note.contentJson) { "NOTE_CONTENT_REQUIRED" }
        return PersistedNoteSyncSnapshot(
            requestId = UUID.randomUUID().toString(),
            noteId = note.remoteNoteId,
            clientKey = note.clientKey,
            baseVersion = note.remoteVersion,
            dayKey = note.dayKey,
            onlyDay = note.onlyDay,
            title = note.title,
            content = json.parseToJsonElement(contentJson),
            media = NoteMediaCodec.readModel(note.mediaJson).map { media ->
                NoteSyncMedia(
                    type = media.type,
                    imageId = media.imageId,
                    order = media.order,
                )
            },
            pinned = note.pinned,
        )
    }
}
