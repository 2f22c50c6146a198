/*
 * Wraps two Convex backend functions for content rewards: a live subscription to the reward panel
 * and a one-shot suspend mutation that sends a reward. Both send the same target type name, target
 * id and publish id, and sending also adds the chosen preset key.
 */
package top.role.android.feature.reading.reward

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.feature.reading.interaction.ContentInteractionTarget

class ContentRewardRepository(
    private val convex: ConvexMobileClient
) {
    fun observeRewardPanel(
        target: ContentInteractionTarget,
        publishId: String
    ): Flow<Result<ContentRewardPanelResponse>> {
        // Each emission is a Result, so collectors must unwrap failures as values.
        return convex.rawClient.subscribe<ContentRewardPanelResponse>(
            name = REWARD_PANEL_PATH,
            args = mapOf(
                "targetType" to target.targetType.name,
                "targetId" to target.targetId,
                "publishId" to publishId
            )
        )
    }

    suspend fun sendReward(
        target: ContentInteractionTarget,
        publishId: String,
        presetKey: String
    ): ContentSendRewardResponse {
        return convex.rawClient.mutation<ContentSendRewardResponse>(
            name = SEND_REWARD_PATH,
            args = mapOf(
                "targetType" to target.targetType.name,
                "targetId" to target.targetId,
                "publishId" to publishId,
                "presetKey" to presetKey
            )
        )
    }

    companion object {
        /**
         * These are Convex function paths in module:function form, and both functions live in the
         * same interaction module.
         */
        private const val REWARD_PANEL_PATH = "mobile/native/content/interaction:getRewardPanel"
        private const val SEND_REWARD_PATH = "mobile/native/content/interaction:sendReward"
    }
}
