/*
 * Picks the starting state of the conversation list view model from the auth state and remote
 * availability held in the dependencies.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.chat.conversationlist.ChatConversationListViewModel

internal class ConversationListStartup(
    private val dependencies: MainNavigationDependencies,
    private val chatViewModel: ChatConversationListViewModel,
) {
    suspend operator fun invoke() {
        // Branch order matters: a signed-out user sees the signed-out state even while offline,
        // and start runs only when both checks pass.
        when {
            dependencies.authState !is AuthState.SignedIn -> chatViewModel.showSignedOut()
            !dependencies.remoteOnline -> chatViewModel.showOffline()
            else -> chatViewModel.start()
        }
    }
}
