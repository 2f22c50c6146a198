/*
 * Adapts the conversation view model's recall action into a (MobileChatMessage) -> Unit callback,
 * so screens can pass the message to recall directly.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.model.chat.MobileChatMessage
import top.role.android.feature.chat.conversation.ChatConversationViewModel

internal class ConversationRecallMessage(
    private val viewModel: ChatConversationViewModel
) : (MobileChatMessage) -> Unit {
    override fun invoke(message: MobileChatMessage) {
        viewModel.recallMessage(message)
    }
}
