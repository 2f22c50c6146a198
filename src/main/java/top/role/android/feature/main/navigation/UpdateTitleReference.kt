/*
 * Adapts the view model to a (String) -> Unit function, so each call passes the given title to
 * updateTitle unchanged.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.group.setting.ChatGroupSettingsViewModel

internal class UpdateTitleReference(
    private val viewModel: ChatGroupSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(title: String) {
        viewModel.updateTitle(title)
    }
}
