/*
 * Hides the system bars and forces sensor-driven landscape on the hosting Activity while this
 * composable is in composition. When it leaves, it restores the orientation, bar behavior and each
 * bar's visibility that it captured before the change. findActivity supplies that Activity by
 * unwrapping the composition context.
 */
package top.role.android.ui.window

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

@Composable
fun ImmersiveLandscapeEffect() {
    val context = LocalContext.current
    // If no Activity can be reached from the context, nothing is changed and no effect is
    // registered.
    val activity = context.findActivity() ?: return

    DisposableEffect(activity) {
        val window = activity.window
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        // These values are read before any change, so onDispose can put back what was there before
        // this effect.
        val previousOrientation = activity.requestedOrientation
        val previousBehavior = insetsController.systemBarsBehavior
        val initialInsets = ViewCompat.getRootWindowInsets(window.decorView)
        // If root insets are not available yet (null), each bar is assumed visible, so disposal
        // will show it.
        val wasStatusBarVisible = initialInsets?.isVisible(WindowInsetsCompat.Type.statusBars()) ?: true
        val wasNavigationBarVisible =
            initialInsets?.isVisible(WindowInsetsCompat.Type.navigationBars()) ?: true

        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        activity.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        // Restore the orientation and system bar state captured before going immersive.
        onDispose {
            activity.requestedOrientation = previousOrientation
            insetsController.systemBarsBehavior = previousBehavior

            // Each bar is restored on its own, so a status bar that was hidden before entry stays
            // hidden while the navigation bar comes back.
            if (wasStatusBarVisible) {
                insetsController.show(WindowInsetsCompat.Type.statusBars())
            } else {
                insetsController.hide(WindowInsetsCompat.Type.statusBars())
            }

            if (wasNavigationBarVisible) {
                insetsController.show(WindowInsetsCompat.Type.navigationBars())
            } else {
                insetsController.hide(WindowInsetsCompat.Type.navigationBars())
            }
        }
    }
}

private fun Context.findActivity(): Activity? {
    var currentContext = this

    // Unwrap context wrappers until an Activity is reached.
    while (currentContext !is Activity) {
        // A context that is neither an Activity nor a wrapper, such as an application context,
        // ends the search with null.
        if (currentContext !is ContextWrapper) return null
        currentContext = currentContext.baseContext
    }

    return currentContext
}
