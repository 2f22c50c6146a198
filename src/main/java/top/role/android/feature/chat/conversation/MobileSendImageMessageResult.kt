/*
 * Serializable result of sending an image message: ok flag, message ID and image ID.
 */
package top.role.android.feature.chat.conversation

import kotlinx.serialization.Serializable

@Serializable
data class MobileSendImageMessageResult(
    val ok: Boolean,
    val messageId: String,
    val imageId: String,
)
