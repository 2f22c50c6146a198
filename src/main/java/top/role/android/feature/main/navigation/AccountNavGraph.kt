/*
 * Registers three destinations on a navigation graph: account, credits and account/password. Each
 * one builds its view model from the shared dependencies and passes it to a screen. The account
 * destination works out sign-in from the current auth state and turns its view model on or off to
 * match. Credits gates its content on the current auth state. Every re-login path in these
 * screens leads to onReSignIn.
 */
package top.role.android.feature.main.navigation

import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import top.role.android.core.auth.AuthState
import top.role.android.feature.account.AccountScreen
import top.role.android.feature.account.AccountViewModel
import top.role.android.feature.account.password.AccountPasswordScreen
import top.role.android.feature.account.password.AccountPasswordViewModel
import top.role.android.feature.credit.CreditsScreen
import top.role.android.feature.credit.CreditsViewModel

internal fun NavGraphBuilder.accountNavGraph(
  navController: NavHostController,
  dependencies: MainNavigationDependencies,
  onRestoreAuth: suspend () -> Boolean,
  onLogin: () -> Unit,
  onRetryAuth: () -> Unit,
  onReSignIn: () -> Unit,
  onSignOut: () -> Unit,
) {
  composable("account") {
    // Any AuthState other than SignedIn gives null here, so signedIn is false for all of them and
    // the key falls back to the signed-out form.
    val signedInUserId = (dependencies.authState as? AuthState.SignedIn)?.userId
    val signedIn = signedInUserId != null
    // Keyed per user so a different account gets a fresh view model.
    val viewModel: AccountViewModel = viewModel(
      key = "account:${signedInUserId ?: "signed-out"}",
      factory = AccountViewModel.factory(
        repository = dependencies.accountRepository,
      ),
    )
    // This effect runs again when the view model or the sign-in flag changes. The old effect's
    // onDispose sets the model inactive before the new effect sets it again. Leaving the
    // destination also leaves it inactive.
    DisposableEffect(viewModel, signedIn) {
      viewModel.setActive(signedIn)
      onDispose {
        viewModel.setActive(false)
      }
    }
    // While signed out, the screen gets null instead of the view model and only sees the flag.
    AccountScreen(
      viewModel = if (signedIn) viewModel else null,
      remoteAuthenticated = signedIn,
      onRestoreAuth = onRestoreAuth,
      onOpenCredits = {
        navController.navigate("credits")
      },
      onOpenPassword = {
        navController.navigate("account/password")
      },
      onReSignIn = onReSignIn,
      onSignOut = onSignOut,
    )
  }
  composable("credits") {
    val viewModel: CreditsViewModel = viewModel(
      factory = CreditsViewModel.factory(
        repository = dependencies.creditsRepository,
        wechatPayLauncher = dependencies.wechatPayLauncher,
      ),
    )
    CreditsScreen(
      viewModel = viewModel,
      authState = dependencies.authState,
      onLogin = onLogin,
      onRetryAuth = onRetryAuth,
      onReSignIn = onReSignIn,
    )
  }
  composable("account/password") {
    val viewModel: AccountPasswordViewModel = viewModel(
      factory = AccountPasswordViewModel.factory(
        accountRepository = dependencies.accountRepository,
        passwordRepository = dependencies.accountPasswordRepository,
      ),
    )
    // Any re-login this screen asks for goes to the same onReSignIn callback as the other
    // destinations.
    AccountPasswordScreen(
      viewModel = viewModel,
      onReLoginRequested = onReSignIn,
    )
  }
}
