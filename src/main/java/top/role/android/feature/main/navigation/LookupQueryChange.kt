/*
 * Forwards each query String to the friend lookup view model's change handler; no trimming or
 * filtering happens here.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.friendlookup.ChatFriendLookupViewModel

internal class LookupQueryChange(
    private val viewModel: ChatFriendLookupViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onQueryChange(value)
    }
}
