/*
 * Result for a Compose DisposableEffect that, when the effect leaves composition, unregisters the
 * given observer from the owner's lifecycle.
 */
package top.role.android.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class AppRootDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Once removed, the observer stops receiving this owner's lifecycle events.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
