/*
 * Holds order list screen state: loaded cards, paging position, whether more exist, and separate
 * flags for the first load and later pages.
 */
package top.role.android.feature.market.order

import top.role.android.core.model.market.MobileMarketOrderCard

data class MarketOrderListUiState(
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val items: List<MobileMarketOrderCard> = emptyList(),
    val nextOffset: Double? = null,
    val hasMore: Boolean = false,
    val errorMessage: String? = null,
)
