/*
 * Exposes the friend lookup view model's search action as a no-argument function value.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.friendlookup.ChatFriendLookupViewModel

internal class FriendLookupSearch(
    private val viewModel: ChatFriendLookupViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.search()
}
