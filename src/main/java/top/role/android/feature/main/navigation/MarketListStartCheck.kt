/*
 * Starts the market list for a signed-in user; every other auth state gets the signed-out view.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.market.MarketListViewModel

internal suspend fun marketListStartCheck(
    dependencies: MainNavigationDependencies,
    marketViewModel: MarketListViewModel,
) {
    if (dependencies.authState is AuthState.SignedIn) {
        marketViewModel.start()
    } else {
        marketViewModel.showSignedOut()
    }
}
