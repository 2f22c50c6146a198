/*
 * Starts market detail only for a signed-in user; any other auth state shows signed-out instead.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.market.detail.MarketDetailViewModel

internal suspend fun marketDetailStartCheck(
    dependencies: MainNavigationDependencies,
    marketViewModel: MarketDetailViewModel,
) {
    if (dependencies.authState is AuthState.SignedIn) {
        marketViewModel.start()
    } else {
        marketViewModel.showSignedOut()
    }
}
