/*
 * Converts NotificationPayload to and from JSON with one shared Json instance. decode is the
 * validity gate, so callers get either a payload with the current version, a non-blank id and no
 * past expiry, or null.
 */
package top.role.android.core.notification

import kotlinx.serialization.json.Json

/**
 * NotificationPayload 的 JSON 编解码。
 */
object NotificationCodec {

    /**
     * Unknown keys are skipped so payloads with extra fields still decode, and encodeDefaults
     * keeps default-valued fields in the encoded string.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun encode(payload: NotificationPayload): String =
        json.encodeToString(NotificationPayload.serializer(), payload)

    /**
     * 解码 payload；版本不兼容、JSON 损坏、id 为空或已过期时返回 null。
     */
    fun decode(raw: String?): NotificationPayload? {
        if (raw.isNullOrBlank()) return null
        val payload = runCatching { json.decodeFromString(NotificationPayload.serializer(), raw) }.getOrNull()
            ?: return null
        if (payload.version != NotificationContract.VERSION) return null
        if (payload.notificationId.isBlank()) return null
        val expiresAt = payload.expiresAt
        // An expiresAt equal to the current millisecond already counts as expired, and a null
        // expiresAt never expires.
        if (expiresAt != null && expiresAt <= System.currentTimeMillis()) return null
        return payload
    }
}
