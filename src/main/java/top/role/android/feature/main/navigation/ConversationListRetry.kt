/*
 * Exposes the conversation list view model's retry action as a no-argument function value.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.conversationlist.ChatConversationListViewModel

internal class ConversationListRetry(
    private val viewModel: ChatConversationListViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retry()
}
