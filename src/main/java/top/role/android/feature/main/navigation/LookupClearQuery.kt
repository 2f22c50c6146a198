/*
 * No-argument callback that clears the friend lookup view model's query whenever it is invoked.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.friendlookup.ChatFriendLookupViewModel

internal class LookupClearQuery(
    private val viewModel: ChatFriendLookupViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearQuery()
    }
}
