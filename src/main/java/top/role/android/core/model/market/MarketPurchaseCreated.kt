/*
 * Carries a created market purchase's order, listing, amount and quantity as one serializable
 * value.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills in absent keys, and quantity falls back to 1.0,
 * not zero.
 */
@Serializable
data class MarketPurchaseCreated(
    val orderId: String = "",
    val outTradeNo: String = "",
    val listingId: String = "",
    val title: String = "",
    val amountMinor: Double = 0.0,
    val currency: String = "",
    val quantity: Double = 1.0,
    val reused: Boolean = false,
)
