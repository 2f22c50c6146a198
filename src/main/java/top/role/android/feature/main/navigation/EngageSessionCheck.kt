/*
 * Starts the engage screen, or shows a signed-out or offline state instead.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.engage.EngageViewModel

internal suspend fun engageSessionCheck(
    dependencies: MainNavigationDependencies,
    engageViewModel: EngageViewModel,
) {
    // Sign-in is checked first, so a user who is signed out and offline sees the signed-out state.
    when {
        dependencies.authState !is AuthState.SignedIn -> engageViewModel.showSignedOut()
        !dependencies.remoteOnline -> engageViewModel.showOffline()
        else -> engageViewModel.start()
    }
}
