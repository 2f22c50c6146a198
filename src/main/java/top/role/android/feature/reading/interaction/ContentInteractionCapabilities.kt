/*
 * Serializable flags saying whether liking, rating, commenting and rewarding are each permitted.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

@Serializable
data class ContentInteractionCapabilities(
    val canLike: Boolean,
    val canRate: Boolean,
    val canComment: Boolean,
    val canReward: Boolean,
)
