package top.role.android.feature.note.editor

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Removes a [LifecycleEventObserver] from the lifecycle of [lifecycleOwner] on dispose.
 * Used by the lifecycle observer [DisposableEffect] in [NoteEditorRoute].
 */
internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Removing the observer on dispose stops it from receiving lifecycle events after the
        // effect leaves composition.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
