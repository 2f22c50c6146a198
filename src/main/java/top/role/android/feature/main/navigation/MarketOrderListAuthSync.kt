/*
 * Starts the order list model when the user is signed in and online, otherwise stops it.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.market.order.MarketOrderListViewModel

/** 订单列表按登录态与在线状态启动或停止。 */
internal suspend fun marketOrderListAuthSync(
    dependencies: MainNavigationDependencies,
    model: MarketOrderListViewModel,
) {
    // If either condition fails, for example signed in but offline, stop is called.
    if (dependencies.authState is AuthState.SignedIn &&
        dependencies.remoteOnline
    ) {
        model.start()
    } else {
        model.stop()
    }
}
