/*
 * Serializable settings holding a single flag that turns interaction rewards on or off.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

@Serializable
data class ContentInteractionRewardConfig(
    val enabled: Boolean,
)
