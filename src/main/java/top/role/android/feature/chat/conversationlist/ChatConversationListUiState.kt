/*
 * The states the conversation list screen can show: loading, a loaded list of conversations, an
 * error with a message, offline, or signed out.
 */
package top.role.android.feature.chat.conversationlist

import top.role.android.core.model.chat.MobileConversationListItem

sealed interface ChatConversationListUiState {
  data object Loading : ChatConversationListUiState

  data class Content(val conversations: List<MobileConversationListItem>) : ChatConversationListUiState

  data class Error(val message: String) : ChatConversationListUiState

  data object Offline : ChatConversationListUiState

  data object SignedOut : ChatConversationListUiState
}
