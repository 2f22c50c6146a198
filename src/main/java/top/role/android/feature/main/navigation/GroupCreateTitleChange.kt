/*
 * Forwards each title String from the group-creation screen unchanged to the view model's title
 * change handler.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.group.ChatGroupCreateViewModel

internal class GroupCreateTitleChange(
    private val viewModel: ChatGroupCreateViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onTitleChange(value)
    }
}
