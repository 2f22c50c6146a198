/*
 * No-argument callback that triggers sendText; since nothing is passed, the text must come from
 * state the view model holds.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.conversation.ChatConversationViewModel

internal class ConversationSendText(
    private val viewModel: ChatConversationViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.sendText()
    }
}
