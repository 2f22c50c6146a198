/*
 * Serializable paging state for market orders; missing fields decode as offset 0, limit 12, and no
 * further page.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

@Serializable
data class MobileMarketOrderPagination(
    val offset: Double = 0.0,
    val limit: Double = 12.0,
    val nextOffset: Double? = null,
    val hasMore: Boolean = false,
)
