/*
 * Exposes the conversation view model's retry as a plain no-argument function object for screen
 * callbacks.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.conversation.ChatConversationViewModel

internal class ConversationRetry(
    private val viewModel: ChatConversationViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
