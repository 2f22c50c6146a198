/*
 * Sets up the app's root composable. It creates one AppContainer and gets AppPreferencesViewModel
 * through a factory that uses the container's preferences repository. It collects the saved
 * appearance in a lifecycle-aware way and turns it into a dark-theme flag. That flag drives
 * TopRoleTheme, whose full-screen Surface hosts AppRoot with the same container and view model.
 */
package top.role.android.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import top.role.android.core.preferences.AppAppearance
import top.role.android.ui.theme.TopRoleTheme

@Composable
fun TopRoleApp() {
  val context = LocalContext.current
  // remember keeps one container across recompositions, and it is built from the application
  // context.
  val container = remember { AppContainer(context.applicationContext) }
  val viewModel: AppPreferencesViewModel =
    viewModel(factory = AppPreferencesViewModel.factory(container.appPreferencesRepository))
  val appearance by viewModel.appearance.collectAsStateWithLifecycle()
  val systemInDarkTheme = isSystemInDarkTheme()
  // Only System follows the device, so with System chosen and the device in dark mode, darkTheme
  // is true. Light and Dark ignore the device setting.
  val darkTheme =
    when (appearance) {
      AppAppearance.System -> systemInDarkTheme
      AppAppearance.Light -> false
      AppAppearance.Dark -> true
    }

  TopRoleTheme(darkTheme = darkTheme) {
    Surface(
      modifier = Modifier.fillMaxSize(),
      color = MaterialTheme.colorScheme.background,
    ) {
      AppRoot(container, viewModel)
    }
  }
}
