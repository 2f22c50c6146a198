/*
 * Forwards a picked image Uri unchanged to the conversation view model; the class keeps no state
 * beyond that reference.
 */
package top.role.android.feature.main.navigation

import android.net.Uri
import top.role.android.feature.chat.conversation.ChatConversationViewModel

internal class ConversationImageSelected(
    private val viewModel: ChatConversationViewModel
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        viewModel.onImageSelected(uri)
    }
}
