/*
 * Wraps a conversation view model as a function object that forwards each TextFieldValue edit,
 * including selection and composition, to its input handler.
 */
package top.role.android.feature.main.navigation

import androidx.compose.ui.text.input.TextFieldValue
import top.role.android.feature.chat.conversation.ChatConversationViewModel

internal class ConversationInputTextChange(
    private val viewModel: ChatConversationViewModel
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        viewModel.onInputTextChange(value.text)
    }
}
