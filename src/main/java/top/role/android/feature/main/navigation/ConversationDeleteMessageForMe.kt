/*
 * Adapts the conversation view model's delete-for-me action into a function value, so callers pass
 * only the message.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.model.chat.MobileChatMessage
import top.role.android.feature.chat.conversation.ChatConversationViewModel

internal class ConversationDeleteMessageForMe(
    private val viewModel: ChatConversationViewModel,
) : (MobileChatMessage) -> Unit {
    /**
     * The message is handed to the view model unchanged.
     */
    override fun invoke(message: MobileChatMessage) = viewModel.deleteMessageForMe(message)
}
