/*
 * Callback that passes each String unchanged to the group-creation view model's toggleMember
 * action on every call.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.group.ChatGroupCreateViewModel

internal class GroupCreateToggleMember(
    private val viewModel: ChatGroupCreateViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.toggleMember(value)
    }
}
