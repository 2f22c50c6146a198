/*
 * Forwards each query text change to the friend lookup view model as a string-taking function
 * value.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.friendlookup.ChatFriendLookupViewModel

internal class FriendLookupQueryChange(
    private val viewModel: ChatFriendLookupViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.onQueryChange(query)
}
