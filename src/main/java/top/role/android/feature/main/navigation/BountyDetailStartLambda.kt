/*
 * A suspend block that starts the bounty detail view model or shows it signed out.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import kotlinx.coroutines.CoroutineScope

import top.role.android.feature.bounty.detail.BountyDetailViewModel

internal class BountyDetailStartLambda(
    private val dependencies: MainNavigationDependencies,
    private val model: BountyDetailViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any auth state other than SignedIn, read at call time, leads to showSignedOut.
        if (dependencies.authState is AuthState.SignedIn) model.start() else model.showSignedOut()
    }
}
