/*
 * Holds one note's identifiers, optional version and day key, JSON content and media as a
 * kotlinx-serializable body.
 */
package top.role.android.core.data.note.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * requestId, clientKey, onlyDay and content have no defaults, so every construction must supply
 * them.
 */
@Serializable
data class RemoteNotePushRequest(
    val requestId: String,
    val noteId: String? = null,
    val clientKey: String,
    val baseVersion: Long? = null,
    val dayKey: String? = null,
    val onlyDay: Boolean,
    val title: String? = null,
    val content: JsonElement,
    val media: List<RemoteNoteMedia> = emptyList(),
    val pinned: Boolean = false,
)
