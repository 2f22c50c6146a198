package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import kotlinx.coroutines.CoroutineScope

import top.role.android.feature.bounty.BountyListViewModel

internal class BountyListStartLambda(
    private val dependencies: MainNavigationDependencies,
    private val model: BountyListViewModel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The auth state is checked on every call; signed-out users see showSignedOut instead of
     * start.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (dependencies.authState is AuthState.SignedIn) model.start() else model.showSignedOut()
    }
}
