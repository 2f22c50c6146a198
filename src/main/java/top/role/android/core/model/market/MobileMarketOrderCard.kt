/*
 * Describes one market order summary that kotlinx.serialization can decode, with a default for
 * every field so any missing key falls back to an empty string, zero, one or null.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

/**
 * The price is kept twice, as a numeric cent amount and as a text form, and the currency defaults
 * to CNY.
 */
@Serializable
data class MobileMarketOrderCard(
    val id: String = "",
    val listingId: String = "",
    val title: String = "",
    val subtitle: String? = null,
    val cover: String? = null,
    val kind: String = "",
    val quantity: Double = 1.0,
    val totalPriceCents: Double = 0.0,
    val currency: String = "CNY",
    val totalPrice: String = "",
    val status: String = "",
    val statusLabel: String = "",
    val fulfillmentStatus: String? = null,
    val deliveryKind: String? = null,
    val outTradeNo: String = "",
    val dueAt: Double? = null,
    val paidAt: Double? = null,
    val createdAt: Double = 0.0,
    val updatedAt: Double = 0.0,
)
