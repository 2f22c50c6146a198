/*
 * Holds one serializable conversation record and derives its display title and avatar from the
 * server fields, falling back to the direct-chat user's data. Defaults let absent fields decode as
 * null, an empty member list, zero unread and the "all" notification level.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

/**
 * 会话详情。
 */
@Serializable
data class MobileConversationDetail(
    val conversationId: String,
    val kind: MobileConversationKind,
    val contextType: String? = null,
    val contextId: String? = null,
    val title: String? = null,
    val avatarUrl: String? = null,
    val directUser: MobileChatUserMeta? = null,
    val members: List<MobileConversationMember> = emptyList(),
    val lastMessageAt: Double? = null,
    val lastMessageText: String? = null,
    val lastSenderId: String? = null,
    val lastReadAt: Double = 0.0,
    val lastOpenedAt: Double? = null,
    val unread: Boolean = false,
    val unreadCount: Double = 0.0,
    val pinnedAt: Double? = null,
    val muteUntil: Double? = null,
    val notificationLevel: String = "all",
    val createdAt: Double,
    val updatedAt: Double,
) {
    /** 显示标题：优先服务端 title，再回退到私聊对方名，最后才给一个兜底字符串。 */
    val displayTitle: String
        get() {
            // A title that trims to empty, such as "  ", is skipped and falls through to the other
            // user's name.
            title?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            directUser?.displayName?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            // Every kind other than Group gets the generic chat label.
            return if (kind == MobileConversationKind.Group) "未命名群聊" else "聊天"
        }

    /** 显示头像：服务端优先，私聊时回退到对方头像。 */
    val displayAvatarUrl: String?
        get() {
            avatarUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            directUser?.avatarUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            // Null when neither URL has non-blank text.
            return null
        }
}
