/*
 * Starts the detail model when the user is signed in and online, otherwise stops it.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.market.detail.MarketDetailViewModel

/** 详情页按登录态与在线状态启动或停止。 */
internal suspend fun marketDetailAuthSync(
    dependencies: MainNavigationDependencies,
    model: MarketDetailViewModel,
) {
    // Being signed out or offline, alone or together, leads to stop.
    if (dependencies.authState is AuthState.SignedIn &&
        dependencies.remoteOnline
    ) {
        model.start()
    } else {
        model.stop()
    }
}
