/*
 * Function object taking a MobileChatMessage and handing it to the conversation view model to
 * start a reply; instances hold only the view model reference.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.model.chat.MobileChatMessage
import top.role.android.feature.chat.conversation.ChatConversationViewModel

internal class ConversationStartReply(
    private val viewModel: ChatConversationViewModel
) : (MobileChatMessage) -> Unit {
    override fun invoke(message: MobileChatMessage) {
        viewModel.startReply(message)
    }
}
