/*
 * Holds one target's interaction totals plus the caller's own like and rating, keyed by target
 * type and id; all counts are Double.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

@Serializable
data class ContentInteractionSummary(
    val targetType: ContentInteractionTargetType,
    val targetId: String,
    val likeCount: Double,
    val myLiked: Boolean,
    val ratingCount: Double,
    val ratingAvg: Double?,
    val myRating: Double?,
    val commentCount: Double,
)
