/*
 * Conversation kinds, serialized as the lowercase names direct and group rather than the constant
 * names.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MobileConversationKind {
    @SerialName("direct") Direct,
    @SerialName("group") Group,
}
