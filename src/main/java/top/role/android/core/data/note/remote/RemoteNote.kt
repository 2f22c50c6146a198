package top.role.android.core.data.note.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** 服务端返回的笔记 DTO；可选字段带默认值。 */
@Serializable
data class RemoteNote(
    @SerialName("_id") val id: String,
    @SerialName("_creationTime") val creationTime: Double,
    val ownerId: String,
    val clientKey: String? = null,
    val dayKey: String? = null,
    val onlyDay: Boolean,
    val title: String? = null,
    val content: JsonElement? = null,
    val media: List<RemoteNoteMedia> = emptyList(),
    val pinned: Boolean? = null,
    val version: Double,
    val baseVersion: Double? = null,
    val status: String,
    val archivedAt: Double? = null,
    val deletedAt: Double? = null,
    val createdAt: Double,
    val updatedAt: Double,
)
