/*
 * Carries the serialized reply to a friend action.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

/**
 * Every field but ok defaults to null, so decoding accepts replies that omit them.
 */
@Serializable
data class MobileFriendActionResult(
    val ok: Boolean,
    val friendshipId: String? = null,
    val conversationId: String? = null,
    val inviteId: String? = null,
    val status: String? = null,
    val user: MobileChatUserMeta? = null,
)
