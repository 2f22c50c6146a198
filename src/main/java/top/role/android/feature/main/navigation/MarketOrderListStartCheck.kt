/*
 * Starts the market order list when signed in; otherwise, for any other auth state, the view model
 * shows its signed-out state.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.market.order.MarketOrderListViewModel

internal suspend fun marketOrderListStartCheck(
    dependencies: MainNavigationDependencies,
    marketOrderListViewModel: MarketOrderListViewModel,
) {
    if (dependencies.authState is AuthState.SignedIn) {
        marketOrderListViewModel.start()
    } else {
        marketOrderListViewModel.showSignedOut()
    }
}
