/*
 * Records one note sync request as a serializable value, keeping note content as raw JSON.
 */
package top.role.android.core.model.note

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Decoding fails without requestId, clientKey or onlyDay; absent other fields take their defaults.
 */
@Serializable
data class PersistedNoteSyncSnapshot(
    val requestId: String,
    val noteId: String? = null,
    val clientKey: String,
    val baseVersion: Long? = null,
    val dayKey: String? = null,
    val onlyDay: Boolean,
    val title: String? = null,
    val content: JsonElement? = null,
    val media: List<NoteSyncMedia> = emptyList(),
    val pinned: Boolean = false,
)
