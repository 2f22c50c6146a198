/*
 * Handles Firebase Cloud Messaging callbacks. New registration tokens go to FcmTokenManager. Each
 * incoming message is turned into a NotificationPayload and shown through NotificationDispatcher.
 * The payload comes from the encoded data entry if there is one, and otherwise from the message's
 * notification block; a message with neither is dropped. A message is shown only when
 * NotificationPermission reports notifications as enabled, and any exception thrown while showing
 * it is logged, not rethrown.
 */
package top.role.android.core.notification.fcm

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import top.role.android.core.notification.NotificationCodec
import top.role.android.core.notification.NotificationDispatcher
import top.role.android.core.notification.NotificationPayload
import top.role.android.core.notification.NotificationPermission

class FcmMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        FcmTokenManager.updateToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Log.d(TAG, "FCM message received")
        // The permission check comes after this step, so a message is still decoded even when it
        // will not be shown.
        val payload = resolvePayload(message) ?: return
        if (!NotificationPermission.isEnabled(applicationContext)) return
        try {
            NotificationDispatcher.show(applicationContext, payload)
        } catch (error: Exception) {
            Log.e(TAG, "FCM notification display failed", error)
        }
    }

    private fun resolvePayload(message: RemoteMessage): NotificationPayload? {
        // An encoded payload in the data map takes precedence over the notification block.
        message.data["top.role.android.notification.PAYLOAD"]?.let { return NotificationCodec.decode(it) }
        // A message with neither the encoded data entry nor a notification block yields null, and
        // nothing is shown.
        val notification = message.notification ?: return null
        val title = notification.title ?: "TopRole"
        val body = notification.body ?: ""
        // Without a message ID, the notification ID is built from the current wall-clock
        // milliseconds, so two such messages in the same millisecond share an ID.
        val id = message.messageId ?: "fcm:${System.currentTimeMillis()}"
        return NotificationPayload(
            notificationId = id,
            channel = "general",
            title = title,
            body = body,
        )
    }

    companion object {
        private const val TAG = "TopRoleFCM"
    }
}
