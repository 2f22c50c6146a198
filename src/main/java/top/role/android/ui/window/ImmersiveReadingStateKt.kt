/*
 * Provides an optional ImmersiveReadingState and an effect that marks it active while in
 * composition; with no state provided, the effect does nothing.
 */
@file:JvmName("ImmersiveReadingStateKt")

package top.role.android.ui.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.staticCompositionLocalOf

val LocalImmersiveReadingState = staticCompositionLocalOf<ImmersiveReadingState?> { null }

@Composable
fun ImmersiveReadingShellEffect() {
    val state = LocalImmersiveReadingState.current

    // Keyed on state, so swapping the instance exits the old state before entering the new one.
    DisposableEffect(state) {
        state?.enter()
        onDispose { state?.exit() }
    }
}
