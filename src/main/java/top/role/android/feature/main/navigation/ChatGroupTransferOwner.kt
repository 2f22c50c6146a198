/*
 * Adapts a ChatGroupSettingsViewModel into a (String) -> Unit callback that passes the chosen
 * member straight to transferOwner, unchanged.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.group.setting.ChatGroupSettingsViewModel

private class ChatGroupTransferOwner(
    private val viewModel: ChatGroupSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(member: String) {
        viewModel.transferOwner(member)
    }
}
