/*
 * Starts a friend lookup search through the view model; the query comes from state it already
 * holds.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.friendlookup.ChatFriendLookupViewModel

internal class LookupSearch(
    private val viewModel: ChatFriendLookupViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.search()
    }
}
