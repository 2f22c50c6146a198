/*
 * Describes a custom credit purchase option decoded with kotlinx serialization, where every field
 * has a default so absent keys still decode.
 */
package top.role.android.core.model.account

import kotlinx.serialization.Serializable

/**
 * When keys are absent, the defaults give a disabled option with a zero amount range.
 */
@Serializable
data class MobileCustomCreditPurchaseOption(
    val enabled: Boolean = false,
    val title: String = "",
    val currency: String = "",
    val minAmountMinor: Double = 0.0,
    val maxAmountMinor: Double = 0.0,
    val baseRateText: String = "",
    val desc: String? = null
)
