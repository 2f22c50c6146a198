package top.role.android.core.model.note

import kotlinx.serialization.Serializable

/**
 * 笔记同步的媒体项（image）。
 */
@Serializable
public data class NoteSyncMedia(
    val type: String = "image",
    val imageId: String,
    val order: Double
)
