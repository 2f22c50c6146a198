/*
 * Wraps the friend lookup view model's invite sending as a function value taking the introduction
 * message text.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.friendlookup.ChatFriendLookupViewModel

internal class FriendLookupSendInvite(
    private val viewModel: ChatFriendLookupViewModel,
) : (String) -> Unit {
    override fun invoke(introductionMessage: String) = viewModel.sendInvite(introductionMessage)
}
