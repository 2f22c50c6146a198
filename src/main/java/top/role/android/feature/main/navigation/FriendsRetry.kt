/*
 * Exposes the friends view model's retry as a no-argument function object for UI callbacks.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.chat.friends.ChatFriendsViewModel

internal class FriendsRetry(
    private val viewModel: ChatFriendsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
