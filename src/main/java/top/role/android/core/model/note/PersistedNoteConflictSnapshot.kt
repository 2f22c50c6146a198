/*
 * Stores one note's fields as a serializable record, with the remote status kept as a raw string
 * that NoteRemoteStatus.fromRaw parses when read.
 */
package top.role.android.core.model.note

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * clientKey, dayKey and content have defaults, so they may be missing from input when it is
 * decoded.
 */
@Serializable
data class PersistedNoteConflictSnapshot(
    val noteId: String,
    val clientKey: String? = null,
    val dayKey: String? = null,
    val onlyDay: Boolean,
    val title: String,
    val text: String,
    val pinned: Boolean,
    val remoteStatus: String,
    val version: Long,
    val updatedAt: Long,
    val content: JsonElement? = null
) {
    /**
     * Parsed again on every access and never stored, so serialization only ever writes the raw
     * remoteStatus string.
     */
    val parsedRemoteStatus: NoteRemoteStatus
        get() = NoteRemoteStatus.fromRaw(remoteStatus)
}
