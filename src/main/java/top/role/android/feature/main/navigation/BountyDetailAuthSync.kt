/*
 * Starts the bounty detail view model only if the auth state is SignedIn and remote is online, and
 * stops it otherwise.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.bounty.detail.BountyDetailViewModel

internal suspend fun BountyDetailAuthSync(
    dependencies: MainNavigationDependencies,
    viewModel: BountyDetailViewModel,
) {
    if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) viewModel.start() else viewModel.stop()
}
