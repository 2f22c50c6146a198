/*
 * Holds one content target's reward panel state from kotlinx serialization: its identifiers,
 * flags, balances, reward totals and preset choices.
 */
package top.role.android.feature.reading.reward

import kotlinx.serialization.Serializable

/**
 * Only presets has a default, so decoding input without it yields an empty list, while any other
 * missing field fails decoding.
 */
@Serializable
data class ContentRewardPanel(
    val targetType: String,
    val targetId: String,
    val publishId: String,
    val enabled: Boolean,
    val canReward: Boolean,
    val isOwner: Boolean,
    val balance: Double,
    val spendableCredits: Double,
    val rewardCount: Double,
    val rewardAmountC: Double,
    val presets: List<ContentRewardPreset> = emptyList(),
)
