/*
 * Wraps a ChatGroupSettingsViewModel as a (List<String>) -> Unit function, so each call passes the
 * whole member list to addMembers.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.group.setting.ChatGroupSettingsViewModel

internal class AddMembersReference(
    private val viewModel: ChatGroupSettingsViewModel,
) : (List<String>) -> Unit {
    override fun invoke(members: List<String>) {
        viewModel.addMembers(members)
    }
}
