/*
 * Detaches one lifecycle observer from its owner when the Compose effect that returned this result
 * is disposed.
 */
package top.role.android.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
