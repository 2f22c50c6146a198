/*
 * Adapts a ChatGroupSettingsViewModel into a (String) -> Unit callback that passes one member
 * straight to removeMember, unchanged.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.group.setting.ChatGroupSettingsViewModel

private class ChatGroupRemoveMember(
    private val viewModel: ChatGroupSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(member: String) {
        viewModel.removeMember(member)
    }
}
