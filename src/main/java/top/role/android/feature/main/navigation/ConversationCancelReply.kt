/*
 * Cancels the pending reply through the conversation view model when invoked as a no-argument
 * callback.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.conversation.ChatConversationViewModel

internal class ConversationCancelReply(
    private val viewModel: ChatConversationViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelReply()
    }
}
