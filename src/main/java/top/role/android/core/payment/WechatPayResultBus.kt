/*
 * A process-wide bus that hands WeChat Pay SDK results to collectors.
 */
package top.role.android.core.payment

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object WechatPayResultBus {
    /**
     * With no replay, only active collectors see a result, and DROP_OLDEST lets tryEmit always
     * succeed while keeping the newest result.
     */
    private val _results = MutableSharedFlow<WechatPaySdkResult>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val results: SharedFlow<WechatPaySdkResult> = _results.asSharedFlow()

    fun publish(errCode: Int, errStr: String?) {
        _results.tryEmit(WechatPaySdkResult(errCode, errStr))
    }
}
