/*
 * Holds one published plaza entry as an immutable serializable record: identifiers, display text,
 * space, access state, optional topic link, tags and update time.
 */
package top.role.android.core.model.plaza

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from input and become null or an empty list, while any other
 * missing field makes decoding fail.
 */
@Serializable
data class MiniPublishedItem(
    val id: String,
    val convexId: String,
    val publishId: String,
    val type: String,
    val displayType: String,
    val typeLabel: String,
    val title: String,
    val summary: String,
    val cover: String? = null,
    val spaceId: String,
    val spaceNumber: Double? = null,
    val spaceName: String? = null,
    val accessLevel: String,
    val locked: Boolean,
    val canOpen: Boolean,
    val lockReason: String? = null,
    val ownerUserId: String,
    val accessSource: String,
    val topicId: String? = null,
    val topicPublishId: String? = null,
    val topicTitle: String? = null,
    val tags: List<String> = emptyList(),
    val featured: Boolean,
    val timeLabel: String,
    val updatedAt: Double,
)
