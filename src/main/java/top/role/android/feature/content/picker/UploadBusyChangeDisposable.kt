/*
 * On dispose, reads the latest upload-busy callback and calls it with false.
 */
package top.role.android.feature.content.picker

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

class UploadBusyChangeDisposable(
    private val currentOnUploadBusyChange: State<(Boolean) -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        currentOnUploadBusyChange.value(false)
    }
}
