/*
 * Holds one serializable row of the conversation list, with derived display values. These fall
 * back from the conversation's own fields to the direct user's, and treat blank or whitespace-only
 * strings as absent.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileConversationListItem(
    val conversationId: String,
    val kind: MobileConversationKind,
    val contextType: String? = null,
    val contextId: String? = null,
    val title: String? = null,
    val avatarUrl: String? = null,
    val directUser: MobileChatUserMeta? = null,
    val memberCount: Double = 0.0,
    val lastMessageAt: Double? = null,
    val lastMessageText: String? = null,
    val lastSenderId: String? = null,
    val lastReadAt: Double = 0.0,
    val unread: Boolean = false,
    val unreadCount: Double = 0.0,
    val pinnedAt: Double? = null,
    val muteUntil: Double? = null,
    val notificationLevel: String = "all",
    val updatedAt: Double,
) {
    val displayTitle: String
        get() {
            // A trimmed, non-blank title wins for every kind. Otherwise groups get a fixed group
            // label, and other kinds use the direct user's trimmed name, then a generic label.
            title?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            if (kind == MobileConversationKind.Group) return "未命名群聊"
            return directUser?.displayName?.trim()?.takeIf { it.isNotEmpty() } ?: "聊天"
        }

    val displayAvatarUrl: String?
        get() = avatarUrl?.trim()?.takeIf { it.isNotEmpty() } ?: directUser?.avatarUrl?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Null when there is no last message text or it is blank, so "  " yields null rather than an
     * empty line.
     */
    val subtitle: String?
        get() = lastMessageText?.trim()?.takeIf { it.isNotEmpty() }
}
