/*
 * Bundles four parts into one serializable snapshot, so each part's type must also be serializable
 * for this class to compile.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

@Serializable
data class ContentInteractionState(
    val context: ContentInteractionContext,
    val summary: ContentInteractionSummary,
    val rewardSummary: ContentRewardSummary,
    val capabilities: ContentInteractionCapabilities,
)
