/*
 * Holds at most one payload waiting to be handled. A new offer overwrites any earlier one, and
 * subscribers of pending see each change.
 */
package top.role.android.core.notification

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 单槽待消费 payload 信箱。
 *
 * 状态用 [MutableStateFlow] 持有，可供订阅。
 */
object NotificationInbox {

    private val _pending = MutableStateFlow<NotificationPayload?>(null)
    val pending: StateFlow<NotificationPayload?> = _pending.asStateFlow()

    fun offer(payload: NotificationPayload) {
        _pending.value = payload
    }

    /** 若当前待处理项的 id 匹配则清空。 */
    fun consume(notificationId: String) {
        // update does the compare-and-clear atomically, so a payload offered meanwhile under a
        // different id is not wiped by a stale consume.
        _pending.update { current ->
            if (current?.notificationId == notificationId) null else current
        }
    }

    fun clear() {
        _pending.value = null
    }
}
