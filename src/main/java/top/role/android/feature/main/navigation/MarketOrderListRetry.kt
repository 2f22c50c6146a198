/*
 * Binds MarketOrderListViewModel.retry to one instance as a () -> Unit callback.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.market.order.MarketOrderListViewModel

internal class MarketOrderListRetry(
    receiver: MarketOrderListViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    MarketOrderListViewModel::class.java,
    "retry",
    "retry()V",
    0,
),
    () -> Unit {
    /**
     * Forwards straight to retry on the bound view model, adding nothing around it.
     */
    override fun invoke() {
        (receiver as MarketOrderListViewModel).retry()
    }
}
