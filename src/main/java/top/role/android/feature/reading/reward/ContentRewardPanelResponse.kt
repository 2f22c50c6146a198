/*
 * Kotlinx-serializable reply with an ok flag plus panel, code and reason, each null when absent.
 */
package top.role.android.feature.reading.reward

import kotlinx.serialization.Serializable

@Serializable
data class ContentRewardPanelResponse(
    val ok: Boolean,
    val panel: ContentRewardPanel? = null,
    val code: String? = null,
    val reason: String? = null,
)
