package top.role.android.core.notification

/**
 * 推送解析后的跳转语义模型。
 */
sealed interface NotificationDestination {

    /** 仅打开应用主界面 */
    data object OpenApp : NotificationDestination

    /** 打开指定会话 */
    data class ChatConversation(val conversationId: String) : NotificationDestination

    /** 打开空间下专属服务页 */
    data class SpaceServiceDetail(
        val spaceId: String,
        val serviceId: String,
        val mode: String,
    ) : NotificationDestination

    /** 打开发现页 */
    data object ExploreHome : NotificationDestination
}
