/*
 * Starts the DiscoverViewModel only when authState is SignedIn and remoteOnline is true. Every
 * other case, including signed in but offline, stops it.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.discover.DiscoverViewModel

private fun syncDiscoverState(
    dependencies: MainNavigationDependencies,
    discoverViewModel: DiscoverViewModel,
) {
    if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) {
        discoverViewModel.start()
    } else {
        discoverViewModel.stop()
    }
}
