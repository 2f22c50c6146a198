/*
 * Turns the repository's conversation flow into one StateFlow of ChatConversationListUiState for
 * the screen. start() launches a single collector and keeps its Job; showOffline(),
 * showSignedOut(), retry() and onCleared() cancel it through stopSubscription() before changing
 * state. Hiding a conversation runs on its own and never sets uiState.
 */
package top.role.android.feature.chat.conversationlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 聊天首页状态机。
 */
class ChatConversationListViewModel(
  private val repository: ChatConversationListRepository,
) : ViewModel() {
  private val _uiState = MutableStateFlow<ChatConversationListUiState>(ChatConversationListUiState.Loading)
  val uiState: StateFlow<ChatConversationListUiState> = _uiState.asStateFlow()

  private var observeJob: Job? = null

  /**
   * 订阅 repository 提供的会话列表；已在订阅时不重复订阅。
   */
  fun start() {
    // Returns whenever a Job is held, even one that has already finished, so only
    // stopSubscription() can let start() subscribe again.
    if (observeJob != null) {
      return
    }
    _uiState.value = ChatConversationListUiState.Loading
    observeJob = viewModelScope.launch {
      repository.observeConversations().collect { result ->
        result.onSuccess { conversations ->
          _uiState.value = ChatConversationListUiState.Content(conversations)
        }.onFailure {
          // A failed result shows Error but collection goes on, so a later successful emission
          // brings Content back.
          _uiState.value = ChatConversationListUiState.Error("暂时无法加载聊天，请稍后再试。")
        }
      }
    }
  }

  /**
   * 通过 repository 对当前用户隐藏会话，失败时忽略。
   */
  fun hideConversation(conversationId: String) {
    if (conversationId.isBlank()) {
      return
    }
    viewModelScope.launch {
      // Failures are swallowed and uiState is left as is; the list changes only if the observed
      // flow emits again.
      runCatching { repository.hideConversationForMe(conversationId) }
    }
  }

  /**
   * 停止订阅并展示离线状态。
   */
  fun showOffline() {
    stopSubscription()
    _uiState.value = ChatConversationListUiState.Offline
  }

  /**
   * 会话已经失效时，不展示旧列表，直接要求用户重新登录。
   */
  fun showSignedOut() {
    stopSubscription()
    _uiState.value = ChatConversationListUiState.SignedOut
  }

  /**
   * 取消当前订阅后重新订阅会话列表。
   */
  fun retry() {
    stopSubscription()
    start()
  }

  /**
   * ViewModel 销毁时取消 Flow 监听，避免退出聊天后继续占用协程。
   */
  override fun onCleared() {
    stopSubscription()
    super.onCleared()
  }

  /**
   * 取消当前订阅。
   */
  private fun stopSubscription() {
    observeJob?.cancel()
    observeJob = null
  }
}
