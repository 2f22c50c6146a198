/*
 * Serializable reply that pairs a success flag with the sent message's id.
 */
package top.role.android.feature.chat.conversation

import kotlinx.serialization.Serializable

@Serializable
data class SendTextMessageResult(
    val ok: Boolean,
    val messageId: String
)
