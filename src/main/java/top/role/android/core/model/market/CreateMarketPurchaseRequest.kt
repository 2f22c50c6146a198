/*
 * Serializable request to buy one market listing; only listingId is required, and quantity,
 * shipping info and buyer note default to null.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

@Serializable
data class CreateMarketPurchaseRequest(
    val listingId: String,
    val quantity: Double? = null,
    val shippingInfo: MarketShippingInfo? = null,
    val buyerNote: String? = null,
)
