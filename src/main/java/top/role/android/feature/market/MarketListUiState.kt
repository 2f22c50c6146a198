/*
 * Holds the market list screen's state: the selected mode, the loaded cards, flags for first load
 * and load-more, the end-of-list flag, the next-page cursor and any error.
 */
package top.role.android.feature.market

import top.role.android.core.model.engage.MobileMarketCard
import top.role.android.core.model.market.MobileMarketListMode

data class MarketListUiState(
    val mode: MobileMarketListMode = MobileMarketListMode.Featured,
    val items: List<MobileMarketCard> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val isDone: Boolean = false,
    val continueCursor: String = "",
    val errorMessage: String? = null,
)
