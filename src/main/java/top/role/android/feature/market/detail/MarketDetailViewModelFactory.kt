/*
 * Creates MarketDetailViewModel with the listing id, repository and WeChat Pay launcher it was
 * given, so a ViewModelProvider can build a ViewModel that needs constructor arguments.
 */
package top.role.android.feature.market.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.core.payment.WechatPayLauncher

class MarketDetailViewModelFactory(
    private val listingId: String,
    private val repository: MarketDetailRepository,
    private val wechatPayLauncher: WechatPayLauncher
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype, such as ViewModel itself.
        if (modelClass.isAssignableFrom(MarketDetailViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MarketDetailViewModel(listingId, repository, wechatPayLauncher) as T
        }
        // Any unrelated class fails here instead of being handed a wrong instance.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
