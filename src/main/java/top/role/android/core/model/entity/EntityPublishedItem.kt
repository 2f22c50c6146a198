/*
 * Holds one published entry as an immutable serializable value with its ids, display text, access
 * and lock state, optional topic link and update time.
 */
package top.role.android.core.model.entity

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a property without a default is missing, while the nullable properties default
 * to null and may be absent.
 */
@Serializable
data class EntityPublishedItem(
    val id: String,
    val convexId: String,
    val publishId: String,
    val type: String,
    val typeLabel: String,
    val title: String,
    val summary: String,
    val cover: String? = null,
    val accessLevel: String,
    val locked: Boolean,
    val canOpen: Boolean,
    val lockReason: String? = null,
    val accessSource: String,
    val topicId: String? = null,
    val topicPublishId: String? = null,
    val topicTitle: String? = null,
    val featured: Boolean,
    val timeLabel: String,
    val updatedAt: Double
)
