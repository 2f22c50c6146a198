/*
 * Holds one chat message as a serializable record; only the ids, kind and createdAt must be
 * present when decoding, and every other field falls back to null or false.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileChatMessage(
    val messageId: String,
    val conversationId: String,
    val senderId: String,
    val sender: MobileChatUserMeta? = null,
    val mine: Boolean = false,
    val kind: String,
    val text: String? = null,
    val attachments: List<MobileChatAttachment>? = null,
    val replyToMessageId: String? = null,
    val replyTo: MobileChatReplyPreview? = null,
    val createdAt: Double,
    val editedAt: Double? = null,
    val deletedAt: Double? = null,
)
