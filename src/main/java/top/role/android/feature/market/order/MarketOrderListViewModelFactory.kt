/*
 * Builds MarketOrderListViewModel with the given repository, and rejects any class it cannot be
 * assigned to.
 */
package top.role.android.feature.market.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MarketOrderListViewModelFactory(
    private val repository: MarketOrderListRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also accepts a supertype of the view model, such as ViewModel itself, because the check
        // runs from the requested class.
        if (modelClass.isAssignableFrom(MarketOrderListViewModel::class.java)) {
            return MarketOrderListViewModel(repository) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
