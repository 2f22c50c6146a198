/*
 * Builds and reads the MainActivity intent that carries a payload as JSON. read goes through
 * NotificationCodec.decode, so invalid or expired payloads come back as null. After clear, a later
 * read of that intent returns null.
 */
package top.role.android.core.notification

import android.content.Context
import android.content.Intent

import top.role.android.MainActivity

/**
 * 通知 intent 的构造 / 解析。
 *
 * intent 把 [NotificationPayload] JSON 编码到 [NotificationContract.Extra.PAYLOAD] 中。
 */
object NotificationIntent {

    fun create(context: Context, payload: NotificationPayload): Intent {
        return Intent(context, MainActivity::class.java).apply {
            // With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity at the top receives
            // this intent instead of a new instance being stacked.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(NotificationContract.Extra.PAYLOAD, NotificationCodec.encode(payload))
        }
    }

    /** 从 intent 抽取 payload；缺失或损坏时返回 null。 */
    fun read(intent: Intent?): NotificationPayload? {
        val raw = intent?.getStringExtra(NotificationContract.Extra.PAYLOAD)
        return NotificationCodec.decode(raw)
    }

    /** 移除 intent 中的 payload extra。 */
    fun clear(intent: Intent?) {
        intent?.removeExtra(NotificationContract.Extra.PAYLOAD)
    }
}
