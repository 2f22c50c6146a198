/*
 * Constants shared by encoding, intents and channel choice. VERSION is compared by both
 * NotificationCodec.decode and NotificationDispatcher.show, so a payload with any other version is
 * dropped.
 */
package top.role.android.core.notification

/**
 * 推送通知契约常量。
 */
object NotificationContract {

    const val VERSION: Int = 1

    /** payload 在 intent extras 中的 key */
    object Extra {
        /**
         * Key under which NotificationIntent stores and reads the encoded payload JSON.
         */
        const val PAYLOAD = "top.role.android.notification.PAYLOAD"
    }

    /** Android NotificationChannel id */
    object Channel {
        const val GENERAL = "general"
        const val PLATFORM = "platform"
        const val SERVICE = "service"
        const val CHAT = "chat"
    }

    /** 推送目标标识 */
    object Target {
        const val SPACE_SERVICE_DETAIL = "space.service.detail"
        const val CHAT_CONVERSATION = "chat.conversation"
        const val EXPLORE_HOME = "explore.home"
    }

    /** 推送参数键 */
    object Param {
        const val SPACE_ID = "spaceId"
        const val SERVICE_ID = "serviceId"
        const val MODE = "mode"
        const val CONVERSATION_ID = "conversationId"
    }
}
