/*
 * Starts the market order detail view model only while the user is signed in and remote is online,
 * and stops it otherwise.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.market.order.detail.MarketOrderDetailViewModel

internal suspend fun MarketOrderDetailAuthSync(
    dependencies: MainNavigationDependencies,
    viewModel: MarketOrderDetailViewModel,
) {
    // Both conditions must hold, so signed in but offline still calls stop.
    if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) viewModel.start() else viewModel.stop()
}
