/*
 * Holds per-content interaction settings as separate enable and show flags for likes, ratings and
 * comments, plus a rating scale and comment channel.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

/**
 * None of the properties has a default, so kotlinx.serialization decoding fails unless every field
 * is present.
 */
@Serializable
data class ContentInteractionConfig(
    val likesEnabled: Boolean,
    val ratingsEnabled: Boolean,
    val commentsEnabled: Boolean,
    val showLikes: Boolean,
    val showRatings: Boolean,
    val showComments: Boolean,
    val ratingScale: Double,
    val commentChannel: String,
)
