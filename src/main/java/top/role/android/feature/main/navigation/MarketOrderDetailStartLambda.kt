package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import kotlinx.coroutines.CoroutineScope

import top.role.android.feature.market.order.detail.MarketOrderDetailViewModel

internal class MarketOrderDetailStartLambda(
    private val dependencies: MainNavigationDependencies,
    private val model: MarketOrderDetailViewModel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The auth state is read on each call, so signing in between runs changes which method
     * runs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (dependencies.authState is AuthState.SignedIn) model.start() else model.showSignedOut()
    }
}
