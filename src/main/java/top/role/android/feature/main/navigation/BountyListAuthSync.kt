/*
 * Starts the bounty list view model while signed in and online; a signed-out or offline state
 * calls stop.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.bounty.BountyListViewModel

internal suspend fun BountyListAuthSync(
    dependencies: MainNavigationDependencies,
    viewModel: BountyListViewModel,
) {
    if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) viewModel.start() else viewModel.stop()
}
