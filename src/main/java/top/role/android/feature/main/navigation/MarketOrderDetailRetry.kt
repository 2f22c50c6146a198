/*
 * Binds MarketOrderDetailViewModel.retry to a single instance so the call can be handed out as a
 * () -> Unit.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.market.order.detail.MarketOrderDetailViewModel

internal class MarketOrderDetailRetry(
    receiver: MarketOrderDetailViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    MarketOrderDetailViewModel::class.java,
    "retry",
    "retry()V",
    0,
),
    () -> Unit {
    /**
     * Invoking it runs retry on that instance.
     */
    override fun invoke() {
        (receiver as MarketOrderDetailViewModel).retry()
    }
}
