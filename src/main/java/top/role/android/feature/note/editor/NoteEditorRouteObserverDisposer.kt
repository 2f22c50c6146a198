/*
 * Serves as a DisposableEffect result that detaches the given lifecycle observer from its owner's
 * lifecycle when the effect leaves composition or its keys change.
 */
package top.role.android.feature.note.editor

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class NoteEditorRouteObserverDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
