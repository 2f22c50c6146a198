/*
 * Function object that tells the conversation view model to cancel its image draft, taking no
 * arguments.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.conversation.ChatConversationViewModel

internal class ConversationCancelImageDraft(
    private val viewModel: ChatConversationViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelImageDraft()
    }
}
