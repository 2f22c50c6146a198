/*
 * Serializable result with an ok flag; conversation id, friendship id and code default to null
 * when absent.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileOpenFriendConversationResult(
    val ok: Boolean,
    val conversationId: String? = null,
    val friendshipId: String? = null,
    val code: String? = null
)
