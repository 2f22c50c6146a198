/*
 * No-argument callback that triggers the image send; any selected image must already be held by
 * the view model.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.conversation.ChatConversationViewModel

internal class ConversationSendImage(
    private val viewModel: ChatConversationViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.sendImage()
    }
}
