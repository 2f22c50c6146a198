/*
 * Callback that forwards a title String unchanged to the group settings view model's updateTitle
 * on each invocation.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.group.setting.ChatGroupSettingsViewModel

internal class GroupSettingsUpdateTitle(
    private val viewModel: ChatGroupSettingsViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateTitle(value)
    }
}
