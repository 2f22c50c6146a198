/*
 * Describes one credit pack offered for purchase, as a value decoded with kotlinx.serialization.
 */
package top.role.android.core.model.account

import kotlinx.serialization.Serializable

/**
 * All properties have defaults, so absent keys decode to empty strings, zero, false or null
 * instead of failing.
 */
@Serializable
data class MobileCreditPurchaseOption(
    val packKey: String = "",
    val title: String = "",
    val currency: String = "",
    val amountMinor: Double = 0.0,
    val amountText: String = "",
    val credits: Double = 0.0,
    val discountRate: String? = null,
    val recommended: Boolean = false,
    val desc: String? = null,
)
