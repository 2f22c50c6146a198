/*
 * Serializable record of one topic document and its access state; publishId, cover and lockReason
 * default to null, so serialized input may omit them.
 */
package top.role.android.core.model.topic

import kotlinx.serialization.Serializable

@Serializable
data class TopicDocItem(
    val id: String,
    val convexId: String,
    val publishId: String? = null,
    val title: String,
    val summary: String,
    val cover: String? = null,
    val accessLevel: String,
    val locked: Boolean,
    val canOpen: Boolean,
    val lockReason: String? = null,
    val timeLabel: String,
    val updatedAt: Double,
)
