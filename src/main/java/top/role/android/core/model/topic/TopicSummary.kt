/*
 * Serializable record of one topic's listing data, including its access state through accessLevel,
 * locked, canOpen and lockReason.
 */
package top.role.android.core.model.topic

import kotlinx.serialization.Serializable

/**
 * Properties with a null default may be missing from decoded input; all the others are required.
 */
@Serializable
data class TopicSummary(
    val id: String,
    val convexId: String,
    val publishId: String? = null,
    val title: String,
    val summary: String,
    val cover: String? = null,
    val itemCount: Double? = null,
    val accessLevel: String,
    val locked: Boolean,
    val canOpen: Boolean,
    val lockReason: String? = null,
    val timeLabel: String? = null,
    val updatedAt: Double? = null,
)
