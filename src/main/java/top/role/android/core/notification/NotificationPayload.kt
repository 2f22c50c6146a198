/*
 * Serializable notification message checked by NotificationResolver; only version 1 is accepted,
 * and expiresAt is compared against epoch milliseconds.
 */
package top.role.android.core.notification

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPayload(
    val version: Int = 1,
    val notificationId: String,
    val channel: String,
    val title: String,
    val body: String,
    val recipientUserId: String? = null,
    val target: NotificationTarget? = null,
    val expiresAt: Long? = null,
)
