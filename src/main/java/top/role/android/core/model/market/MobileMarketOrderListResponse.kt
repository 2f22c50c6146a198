/*
 * Decodes one page of an order list; missing keys fall back to ok false, an empty item list and a
 * default-built pagination.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

@Serializable
data class MobileMarketOrderListResponse(
    val ok: Boolean = false,
    val items: List<MobileMarketOrderCard> = emptyList(),
    val pagination: MobileMarketOrderPagination = MobileMarketOrderPagination()
)
