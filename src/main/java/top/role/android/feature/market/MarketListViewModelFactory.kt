/*
 * Builds a MarketListViewModel from the given mode and repository whatever class is asked for. The
 * unchecked cast only holds when that class is requested.
 */
package top.role.android.feature.market

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.core.model.market.MobileMarketListMode

class MarketListViewModelFactory(
    private val mode: MobileMarketListMode,
    private val repository: MarketListRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return MarketListViewModel(mode, repository) as T
    }
}
