/*
 * When an order id is present, consumes the payment success event and goes to that order's detail
 * page.
 */
package top.role.android.feature.main.navigation

import androidx.navigation.NavHostController
import top.role.android.app.navigation.MarketOrderDetailRoute
import top.role.android.feature.market.detail.MarketDetailViewModel

/** 支付成功后消费成功事件并跳转到订单详情。 */
internal suspend fun marketDetailOrderNav(
    purchasedOrderId: String?,
    model: MarketDetailViewModel,
    controller: NavHostController,
) {
    // A null id means no purchase has finished, so nothing happens.
    if (purchasedOrderId != null) {
        model.consumePaymentSuccess()
        controller.navigate(MarketOrderDetailRoute.create(purchasedOrderId))
    }
}
