/*
 * Holds one flag that Compose observes; only enter sets it and only exit clears it.
 */
package top.role.android.ui.window

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ImmersiveReadingState {
    var isActive by mutableStateOf(false)
        private set

    fun enter() {
        isActive = true
    }

    fun exit() {
        isActive = false
    }
}
