/*
 * Serializable reply preview; messageId, senderId and kind are required, and the other fields
 * default to null or false.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileChatReplyPreview(
  val messageId: String,
  val senderId: String,
  val senderName: String? = null,
  val kind: String,
  val text: String? = null,
  val imageId: String? = null,
  val deleted: Boolean = false,
)
