/*
 * Adapts a ChatGroupSettingsViewModel into a (List<String>) -> Unit callback that passes the given
 * member list straight to addMembers.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.group.setting.ChatGroupSettingsViewModel

private class ChatGroupAddMembers(
    private val viewModel: ChatGroupSettingsViewModel,
) : (List<String>) -> Unit {
    override fun invoke(members: List<String>) {
        viewModel.addMembers(members)
    }
}
