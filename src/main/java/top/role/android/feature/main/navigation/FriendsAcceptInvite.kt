/*
 * Callback that passes its String argument unchanged to the friends view model's acceptInvite on
 * each call.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.friends.ChatFriendsViewModel

internal class FriendsAcceptInvite(
    private val viewModel: ChatFriendsViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.acceptInvite(value)
    }
}
