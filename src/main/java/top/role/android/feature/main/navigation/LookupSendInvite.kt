/*
 * Callback taking a String and passing it unchanged to the friend lookup view model's sendInvite
 * on each call.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.friendlookup.ChatFriendLookupViewModel

internal class LookupSendInvite(
    private val viewModel: ChatFriendLookupViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.sendInvite(value)
    }
}
