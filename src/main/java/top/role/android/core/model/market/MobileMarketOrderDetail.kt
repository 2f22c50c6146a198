/*
 * Carries one market order's details as an immutable serializable value: identifiers, title and
 * cover, quantity and cent-denominated prices beside a preformatted total, optional fee and
 * payment fields, status with its label, timestamps, and nested shipping, seller-space and
 * fulfillment parts.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a no-argument instance exists and a payload missing a key still
 * decodes. For example, an absent currency becomes "CNY" and an absent quantity becomes 1.0.
 */
@Serializable
data class MobileMarketOrderDetail(
    val id: String = "",
    val listingId: String = "",
    val productId: String = "",
    val sellerSpaceId: String = "",
    val title: String = "",
    val subtitle: String? = null,
    val cover: String? = null,
    val kind: String = "",
    val quantity: Double = 1.0,
    val unitPriceCents: Double = 0.0,
    val totalPriceCents: Double = 0.0,
    val currency: String = "CNY",
    val totalPrice: String = "",
    val feeEnabled: Boolean = false,
    val feeKind: String? = null,
    val feeCents: Double? = null,
    val feeLabel: String? = null,
    val additionFeeKind: String? = null,
    val additionFeeCents: Double? = null,
    val status: String = "",
    val statusLabel: String = "",
    val shippingInfo: MobileMarketOrderShippingInfo? = null,
    val buyerNote: String? = null,
    val outTradeNo: String? = null,
    val paymentProvider: String? = null,
    val paymentChannel: String? = null,
    val providerTransactionId: String? = null,
    val dueAt: Double? = null,
    val paidAt: Double? = null,
    val createdAt: Double = 0.0,
    val updatedAt: Double = 0.0,
    val sellerSpace: MobileMarketOrderSellerSpace? = null,
    val fulfillment: MobileMarketOrderFulfillment? = null
)
