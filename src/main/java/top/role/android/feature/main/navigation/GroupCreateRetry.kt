/*
 * Exposes the group-creation view model's retry as a plain no-argument function object for
 * screens.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.group.ChatGroupCreateViewModel

internal class GroupCreateRetry(
    private val viewModel: ChatGroupCreateViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
