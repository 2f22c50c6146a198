/*
 * Does the same as the start path: all three arguments pass straight to restoreAuthAndRequestSync,
 * so both triggers behave identically.
 */
package top.role.android.app

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.MutableStateFlow

// **********************************************************************
// 生命周期 observer 触发的恢复：恢复登录状态并请求同步。
// **********************************************************************
private suspend fun restoreAuthOnObserver(
    sessionViewModel: AppSessionViewModel,
    syncRequestVersion: MutableStateFlow<Long>,
    currentIsOnline: State<Boolean>
) {
    // Any change to the restore behaviour belongs in the shared routine, not in this wrapper.
    restoreAuthAndRequestSync(sessionViewModel, syncRequestVersion, { currentIsOnline.value })
}
