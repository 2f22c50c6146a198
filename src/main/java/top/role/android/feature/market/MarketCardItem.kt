/*
 * Renders the card at a given lazy-list index as a MarketListCard, which reports that card's id
 * when clicked.
 */
package top.role.android.feature.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import top.role.android.core.model.engage.MobileMarketCard

internal class MarketCardItem(
    private val items: List<MobileMarketCard>,
    private val onMarketClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the lazy list's item count must match this list.
        val item = items[index]
        // The click handler is rebuilt only when the callback or the card changes.
        MarketListCard(
            item,
            remember(onMarketClick, item) { MarketCardClick(onMarketClick, item) },
        )
    }
}
