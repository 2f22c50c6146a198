/*
 * Merges one page of server notes into the local note table for a single room, inside one Room
 * transaction. Each remote note is validated, then matched to a local row by server id or, failing
 * that, by client key. Unmatched notes are inserted. Matched rows are overwritten only when they
 * are in the Synced state; all others are skipped. The counts of inserted, updated and skipped
 * notes are returned.
 */
package top.role.android.core.data.note

import androidx.room.withTransaction
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import top.role.android.core.data.note.remote.RemoteNote
import top.role.android.core.data.note.remote.RemoteNoteMedia
import top.role.android.core.database.NoteDatabase
import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.model.note.NoteSyncState
import top.role.android.core.model.note.content.NoteContentCodec

class NotePullMerger(
    private val database: NoteDatabase,
) {
    /**
     * Properties left at their defaults are still written, and null properties are left out, which
     * shapes the stored media JSON.
     */
    private val json = Json {
        encodeDefaults = true
        explicitNulls = false
    }
    private val noteDao = database.localNoteDao()

    /**
     * Any failed require throws out of withTransaction and rolls back the whole page, so a page is
     * merged all or nothing. For example, one new note, one matching a Synced row and one matching
     * a row in another state give the counts (1, 1, 1).
     */
    suspend fun mergePage(localRoomId: String, remoteNotes: List<RemoteNote>): NotePullMergeResult {
        require(localRoomId.isNotBlank()) { "LOCAL_ROOM_ID_REQUIRED" }
        var inserted = 0
        var updated = 0
        var skipped = 0

        database.withTransaction {
            remoteNotes.forEach { remote ->
                validateRemote(remote)
                // Both lookups are limited to the room, and a blank client key is never queried.
                val byServerId = noteDao.findByRemoteNoteId(localRoomId, remote.id)
                val byClientKey = remote.clientKey
                    ?.takeIf { it.isNotBlank() }
                    ?.let { noteDao.findByClientKey(localRoomId, it) }
                // When both lookups find a row, it must be the same row; two different rows abort
                // the page.
                require(byServerId == null || byClientKey == null || byServerId.localNoteId == byClientKey.localNoteId) {
                    "NOTE_PULL_IDENTITY_COLLISION"
                }

                // The client key is only the fallback match when no row carries this server id.
                val local = byServerId ?: byClientKey
                if (local == null) {
                    noteDao.insert(remote.toLocalEntity(localRoomId))
                    inserted += 1
                    return@forEach
                }

                require(remote.clientKey == null || remote.clientKey == local.clientKey) {
                    "NOTE_PULL_CLIENT_KEY_MISMATCH"
                }
                // A match keeps its local id, room, client key, localRevision and submittedRevision, and
                // takes every other field from the remote note. Rows in any other state keep their
                // local content and are only counted.
                if (local.syncState == NoteSyncState.Synced.rawValue) {
                    // The positional nulls clear the fields that follow remoteUpdatedAt and syncState.
                    noteDao.update(
                        local.copy(
                            local.localNoteId,
                            local.localRoomId,
                            remoteNoteId = remote.id,
                            local.clientKey,
                            dayKey = remote.dayKey,
                            onlyDay = remote.onlyDay,
                            title = remote.title.orEmpty(),
                            text = NoteContentCodec.extractText(remote.content),
                            contentJson = remote.content?.let(NoteContentCodec::stringify),
                            mediaJson = encodeJson(remote.media),
                            pinned = remote.pinned ?: false,
                            status = remote.status,
                            archivedAt = remote.archivedAt?.toLong(),
                            deletedAt = remote.deletedAt?.toLong(),
                            local.localRevision,
                            local.submittedRevision,
                            remoteVersion = remote.version.toLong(),
                            remoteUpdatedAt = remote.updatedAt.toLong(),
                            null,
                            null,
                            null,
                            syncState = NoteSyncState.Synced.rawValue,
                            null,
                        ),
                    )
                    updated += 1
                } else {
                    skipped += 1
                }
            }
        }
        return NotePullMergeResult(inserted, updated, skipped)
    }

    /**
     * Runs before any lookup, so an invalid note writes nothing. Version and updatedAt must be
     * finite and non-negative because they are later converted with toLong.
     */
    private fun validateRemote(remote: RemoteNote) {
        require(remote.id.isNotBlank()) { "REMOTE_NOTE_ID_REQUIRED" }
        require(remote.ownerId.isNotBlank()) { "REMOTE_NOTE_OWNER_REQUIRED" }
        require(remote.version.isFinite() && remote.version >= 0) { "REMOTE_NOTE_VERSION_INVALID" }
        require(remote.updatedAt.isFinite() && remote.updatedAt >= 0) { "REMOTE_NOTE_UPDATED_AT_INVALID" }
    }

    /**
     * Each inserted row gets a new random local id. A non-blank remote client key is kept;
     * otherwise a fresh UUID is used, so every inserted row has a client key. The creation time
     * comes from the device clock.
     */
    private fun RemoteNote.toLocalEntity(localRoomId: String): LocalNoteEntity {
        return LocalNoteEntity(
            localNoteId = UUID.randomUUID().toString(),
            localRoomId = localRoomId,
            remoteNoteId = id,
            clientKey = clientKey?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString(),
            dayKey = dayKey,
            onlyDay = onlyDay,
            title = title.orEmpty(),
            text = NoteContentCodec.extractText(content),
            contentJson = content?.let(NoteContentCodec::stringify),
            mediaJson = encodeJson(media),
            pinned = pinned ?: false,
            status = status,
            archivedAt = archivedAt?.toLong(),
            deletedAt = deletedAt?.toLong(),
            localRevision = 0,
            submittedRevision = 0,
            remoteVersion = version.toLong(),
            remoteUpdatedAt = updatedAt.toLong(),
            null,
            null,
            null,
            syncState = NoteSyncState.Synced.rawValue,
            null,
            localUpdatedAt = System.currentTimeMillis(),
        )
    }

    private fun encodeJson(element: JsonElement): String = json.encodeToString(JsonElement.serializer(), element)
    /**
     * An empty media list is stored as an empty JSON array, not as null.
     */
    private fun encodeJson(media: List<RemoteNoteMedia>): String =
        json.encodeToString(ListSerializer(RemoteNoteMedia.serializer()), media)
}
