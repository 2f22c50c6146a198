package top.role.android.feature.main.navigation

import kotlinx.coroutines.CoroutineScope

import top.role.android.feature.market.order.detail.MarketOrderDetailViewModel

internal class MarketOrderDetailStartLambda(
    private val dependencies: MainNavigationDependencies,
    private val model: MarketOrderDetailViewModel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * remoteAuthenticated is read on each call, so signing in between runs changes which method
     * runs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (dependencies.remoteAuthenticated) model.start() else model.showSignedOut()
    }
}
