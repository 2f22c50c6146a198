/*
 * Decides whether the conversation list view model runs by reading auth state and remote
 * connectivity from the shared dependencies.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.chat.conversationlist.ChatConversationListViewModel

/**
 * 仅登录且远程在线时启动会话列表，否则停止。
 */
internal fun syncConversationList(
    dependencies: MainNavigationDependencies,
    chatViewModel: ChatConversationListViewModel
) {
    // Any other auth state, or a signed-in user while remote is offline, falls to stop.
    if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) {
        chatViewModel.start()
    } else {
        chatViewModel.stop()
    }
}
