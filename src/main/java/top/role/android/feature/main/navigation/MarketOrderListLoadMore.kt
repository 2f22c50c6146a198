/*
 * Binds MarketOrderListViewModel.loadMore to one instance as a no-argument callback.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.market.order.MarketOrderListViewModel

/**
 * The superclass also gets the owner class, the method name and the JVM descriptor of loadMore.
 */
internal class MarketOrderListLoadMore(
    receiver: MarketOrderListViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    MarketOrderListViewModel::class.java,
    "loadMore",
    "loadMore()V",
    0,
),
    () -> Unit {
    override fun invoke() {
        (receiver as MarketOrderListViewModel).loadMore()
    }
}
