/*
 * Holds a decoded purchase status reply (order identifiers, payment state, amount, timestamps and
 * delivery details), with defaults standing in for any key the reply omits.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

/**
 * Since every property has a default, kotlinx.serialization can decode a reply missing any key; an
 * empty object yields ok and found false.
 */
@Serializable
data class MobileMarketPurchaseStatusResponse(
    val ok: Boolean = false,
    val code: String? = null,
    val found: Boolean = false,
    val orderId: String = "",
    val outTradeNo: String = "",
    val status: String = "",
    val listingId: String = "",
    val title: String = "",
    val cover: String? = null,
    val quantity: Double = 1.0,
    val amountMinor: Double = 0.0,
    val currency: String = "CNY",
    val paymentProvider: String? = null,
    val paymentChannel: String? = null,
    val providerTransactionId: String? = null,
    val dueAt: Double? = null,
    val paidAt: Double? = null,
    val createdAt: Double? = null,
    val updatedAt: Double? = null,
    val fulfillmentStatus: String? = null,
    val deliveryKind: String? = null
)
