/*
 * Adapts the view model to a (String) -> Unit function, so each call passes one member to
 * removeMember.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.group.setting.ChatGroupSettingsViewModel

internal class RemoveMemberReference(
    private val viewModel: ChatGroupSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(member: String) {
        viewModel.removeMember(member)
    }
}
