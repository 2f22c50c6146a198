/*
 * Starts the market list model when the user is signed in and online, otherwise stops it.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.market.MarketListViewModel

/** 市场列表按登录态与在线状态启动或停止。 */
internal suspend fun marketListAuthSync(
    dependencies: MainNavigationDependencies,
    model: MarketListViewModel,
) {
    // Both conditions must hold, so losing either one stops the list.
    if (dependencies.authState is AuthState.SignedIn &&
        dependencies.remoteOnline
    ) {
        model.start()
    } else {
        model.stop()
    }
}
