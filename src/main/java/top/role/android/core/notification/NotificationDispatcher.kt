/*
 * Turns a NotificationPayload into a posted system notification. show checks permission and
 * payload validity, then registers the channels. It maps the payload channel to a registered one
 * and wraps NotificationIntent.create in a PendingIntent that reopens MainActivity with the
 * encoded payload. The Int overload builds a general-channel payload for callers that have only an
 * id, title and body.
 */
package top.role.android.core.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import top.role.android.R

/**
 * 本地通知渠道创建与展示。
 *
 * 以 [NotificationPayload] 为结构化输入。
 */
object NotificationDispatcher {

    const val CHANNEL_GENERAL = NotificationContract.Channel.GENERAL

    fun createChannels(context: Context) {
        // All four channels are created on every call. Creating an existing channel id again is
        // allowed and updates its name and description.
        val manager = context.getSystemService(NotificationManager::class.java)
        val channels = listOf(
            NotificationChannel(CHANNEL_GENERAL, "通用通知", NotificationManager.IMPORTANCE_DEFAULT)
                .apply { description = "TopRole 应用通知" },
            NotificationChannel(
                NotificationContract.Channel.PLATFORM,
                "平台消息",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply { description = "平台公告及动态" },
            NotificationChannel(
                NotificationContract.Channel.SERVICE,
                "专属服务",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply { description = "空间专属服务通知" },
            NotificationChannel(
                NotificationContract.Channel.CHAT,
                "聊天消息",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply { description = "私人聊天及群组消息" },
        )
        manager!!.createNotificationChannels(channels)
    }

    /**
     * 展示本地通知；权限拒绝或 payload 无效时返回 false。
     */
    fun show(
        context: Context,
        payload: NotificationPayload,
        systemNotificationId: Int = payload.notificationId.hashCode(),
    ): Boolean {
        // Permission is checked before anything else, so a disabled state returns false without
        // creating channels.
        if (!NotificationPermission.isEnabled(context)) return false

        // These checks repeat NotificationCodec.decode's rules because a payload passed here may
        // be built directly rather than decoded.
        if (payload.version != NotificationContract.VERSION) return false
        if (payload.notificationId.isBlank()) return false
        val expiresAt = payload.expiresAt
        if (expiresAt != null && expiresAt <= System.currentTimeMillis()) return false

        createChannels(context)

        val resolvedChannel = resolveChannel(payload.channel)
        // The system notification id also serves as the request code, so different ids get
        // distinct PendingIntents. When an id is reused, FLAG_UPDATE_CURRENT replaces the old
        // extras.
        val pendingIntent = PendingIntent.getActivity(
            context,
            systemNotificationId,
            NotificationIntent.create(context, payload),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification: Notification = NotificationCompat.Builder(context, resolvedChannel)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(payload.title)
            .setContentText(payload.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(payload.body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .build()

        // Posting with an id already in use replaces that notification. By default the id is
        // notificationId.hashCode(), so payloads with equal string ids update one notification in
        // place.
        NotificationManagerCompat.from(context).notify(systemNotificationId, notification)
        return true
    }

    /** 兼容入口 —— 用 id 构造最小 payload */
    fun show(context: Context, notificationId: Int, title: String, body: String): Boolean {
        // The int id becomes the string notificationId and is also passed as the system id. The
        // notification therefore uses it unchanged rather than its hash.
        val payload = NotificationPayload(
            notificationId = notificationId.toString(),
            channel = CHANNEL_GENERAL,
            title = title,
            body = body,
        )
        return show(context, payload, notificationId)
    }

    /**
     * Any channel string other than platform, service or chat falls back to general. The builder
     * therefore always gets a channel that createChannels registered.
     */
    private fun resolveChannel(channel: String): String = when (channel) {
        NotificationContract.Channel.PLATFORM -> NotificationContract.Channel.PLATFORM
        NotificationContract.Channel.SERVICE -> NotificationContract.Channel.SERVICE
        NotificationContract.Channel.CHAT -> NotificationContract.Channel.CHAT
        else -> CHANNEL_GENERAL
    }
}
