/*
 * Serializable conversation member record: only userId is required, and role, joinedAt and user
 * decode as null when absent.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileConversationMember(
    val userId: String,
    val role: String? = null,
    val joinedAt: Double? = null,
    val user: MobileChatUserMeta? = null,
)
