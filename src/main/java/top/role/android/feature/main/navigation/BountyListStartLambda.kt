package top.role.android.feature.main.navigation

import kotlinx.coroutines.CoroutineScope

import top.role.android.feature.bounty.BountyListViewModel

internal class BountyListStartLambda(
    private val dependencies: MainNavigationDependencies,
    private val model: BountyListViewModel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * remoteAuthenticated is checked on every call; signed-out users see showSignedOut instead of
     * start.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (dependencies.remoteAuthenticated) model.start() else model.showSignedOut()
    }
}
