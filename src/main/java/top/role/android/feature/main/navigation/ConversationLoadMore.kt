/*
 * Turns a conversation view model into a no-argument callback that requests more messages on each
 * call.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.conversation.ChatConversationViewModel

internal class ConversationLoadMore(
    private val viewModel: ChatConversationViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMoreMessages()
    }
}
