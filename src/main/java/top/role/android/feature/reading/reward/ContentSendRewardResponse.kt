/*
 * Carries a decoded reward-sending result, with one required ok flag alongside optional success
 * details and optional failure details, so one shape fits either outcome.
 */
package top.role.android.feature.reading.reward

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, every field except ok defaults to null and may be missing from the
 * input, while decoding fails if ok is absent.
 */
@Serializable
data class ContentSendRewardResponse(
    val ok: Boolean,
    val amountC: Double? = null,
    val balanceAfter: Double? = null,
    val presetKey: String? = null,
    val presetLabel: String? = null,
    val spendTransactionId: String? = null,
    val incomeTransactionId: String? = null,
    val creditEarningEntryId: String? = null,
    val code: String? = null,
    val reason: String? = null,
    val requiredC: Double? = null,
    val currentCredits: Double? = null,
)
