/*
 * Adapts the view model to a (String) -> Unit function, so each call passes the new owner to
 * transferOwner.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.group.setting.ChatGroupSettingsViewModel

internal class TransferOwnerReference(
    private val viewModel: ChatGroupSettingsViewModel,
) : (String) -> Unit {
    override fun invoke(newOwner: String) {
        viewModel.transferOwner(newOwner)
    }
}
