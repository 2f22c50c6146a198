/*
 * Adapts the conversation view model's delete-for-me action into a callback taking the
 * MobileChatMessage to remove, forwarded unchanged on each call.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.model.chat.MobileChatMessage
import top.role.android.feature.chat.conversation.ChatConversationViewModel

internal class ConversationDeleteForMe(
    private val viewModel: ChatConversationViewModel
) : (MobileChatMessage) -> Unit {
    override fun invoke(message: MobileChatMessage) {
        viewModel.deleteMessageForMe(message)
    }
}
