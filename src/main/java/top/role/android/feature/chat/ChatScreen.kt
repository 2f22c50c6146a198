/*
 * Renders the chat conversation list behind an authentication gate, choosing between offline,
 * loading, error, empty and list views. ChatScreen collects the view model's UI state, and
 * AuthStatusContent decides from authState whether the inner content is shown at all. Inside it,
 * the connectivity flag is checked before any loaded state. ChatMessageState is the shared
 * centered message for the error and empty cases, with an optional button.
 */
package top.role.android.feature.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import top.role.android.core.auth.AuthState
import top.role.android.feature.chat.conversationlist.ChatConversationListUiState
import top.role.android.feature.chat.conversationlist.ChatConversationListViewModel
import top.role.android.feature.chat.conversationlist.ChatConversationRow
import top.role.android.ui.auth.AuthStatusContent
import top.role.android.ui.components.RemoteMessageState

@Composable
fun ChatScreen(
    viewModel: ChatConversationListViewModel,
    authState: AuthState,
    remoteOnline: Boolean,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit,
    onConversationClick: (String) -> Unit,
    onHideConversation: (String) -> Unit,
) {
    // Collection pauses while the lifecycle is below started, and each new state triggers
    // recomposition.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    AuthStatusContent(
        authState = authState,
        onLogin = onLogin,
        onRetry = onRetryAuth,
        onReSignIn = onReSignIn,
    ) { _ ->
        when {
            // This branch comes first in the when, so being offline hides the Loading, Error and
            // Content views even when content is already loaded.
            !remoteOnline -> RemoteMessageState(title = "当前处于离线状态", description = "连接网络后将自动恢复聊天。")
            uiState is ChatConversationListUiState.Loading -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            }
            uiState is ChatConversationListUiState.Error -> {
                // The retry button calls viewModel.retry directly, and no error details are shown
                // to the user.
                ChatMessageState("无法加载聊天", actionLabel = "重试", onAction = viewModel::retry)
            }
            uiState is ChatConversationListUiState.Content -> {
                val content = uiState as ChatConversationListUiState.Content
                if (content.conversations.isEmpty()) {
                    // No button appears here because actionLabel and onAction both default to
                    // null.
                    ChatMessageState("暂无会话")
                } else {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Keying rows by conversationId keeps each row's state with its
                        // conversation when items move or are hidden. LazyColumn requires these
                        // keys to be unique.
                        items(content.conversations, key = { it.conversationId }) { item ->
                            ChatConversationRow(
                                item = item,
                                onClick = { onConversationClick(item.conversationId) },
                                onDelete = { onHideConversation(item.conversationId) },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ChatMessageState(title: String, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title)
            // The button appears only when both the label and the action are given. If only one of
            // them is passed, just the title is shown.
            if (actionLabel != null && onAction != null) {
                Button(onClick = onAction) { Text(actionLabel) }
            }
        }
    }
}
