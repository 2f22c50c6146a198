/*
 * Navigates from market detail to a purchased order's detail screen when an order id is present.
 */
package top.role.android.feature.main.navigation

import androidx.navigation.NavHostController

import top.role.android.app.navigation.MarketOrderDetailRoute
import top.role.android.feature.market.detail.MarketDetailViewModel

internal suspend fun marketDetailOrderNavigation(
    purchasedOrderId: String?,
    marketViewModel: MarketDetailViewModel,
    navController: NavHostController,
) {
    // Consume the payment result once, then open the purchased order.
    purchasedOrderId?.let { orderId ->
        marketViewModel.consumePaymentSuccess()
        // A null id skips both steps, so nothing is consumed or navigated.
        navController.navigate(
            MarketOrderDetailRoute.create(orderId),
        )
    }
}
