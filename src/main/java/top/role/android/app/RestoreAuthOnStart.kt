/*
 * Forwards the session view model, sync version flow and online state unchanged to
 * restoreAuthAndRequestSync, adding no logic of its own.
 */
package top.role.android.app

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.MutableStateFlow

// **********************************************************************
// onStart 触发的恢复：恢复登录状态并请求同步。
// **********************************************************************
private suspend fun restoreAuthOnStart(
    sessionViewModel: AppSessionViewModel,
    syncRequestVersion: MutableStateFlow<Long>,
    currentIsOnline: State<Boolean>
) {
    // Suspends until the shared routine returns, and any exception it throws reaches the caller
    // unchanged.
    restoreAuthAndRequestSync(sessionViewModel, syncRequestVersion, { currentIsOnline.value })
}
