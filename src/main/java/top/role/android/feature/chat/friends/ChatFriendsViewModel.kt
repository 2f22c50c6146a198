/*
 * Builds the friends screen state as a StateFlow from two repository streams and three user
 * actions. On creation it collects the friends and invites streams, each in its own job, and
 * copies every result into one shared state. Each action sets a busy id, calls the repository,
 * then clears the id, setting an error message on failure. Retry resets the state and restarts
 * both streams.
 */
package top.role.android.feature.chat.friends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChatFriendsViewModel(
  private val repository: ChatFriendsRepository,
) : ViewModel() {
  /**
   * Every update reads the current value and writes a copy, so fields set by other paths are kept.
   */
  private val _uiState = MutableStateFlow(ChatFriendsUiState())
  val uiState: StateFlow<ChatFriendsUiState> = _uiState.asStateFlow()

  /**
   * These are kept so a restart can cancel the previous collection before launching a new one.
   */
  private var friendsJob: Job? = null
  private var invitesJob: Job? = null

  init {
    start()
  }

  private fun start() {
    observeFriends()
    observeInvites()
  }

  private fun observeFriends() {
    // Without this cancel, each retry would add a second collector writing to the same state.
    friendsJob?.cancel()
    friendsJob = viewModelScope.launch {
      repository.observeFriends().collect { result ->
        result
          .onSuccess { friends ->
            _uiState.value = _uiState.value.copy(
              loading = false,
              friends = friends,
              // Clears only the friends load error; other errors stay visible.
              errorMessage = _uiState.value.errorMessage.takeIf { it != "暂时无法加载好友。" },
            )
          }
          .onFailure {
            // On failure the friends loaded earlier stay in the state; only loading and the
            // message change.
            _uiState.value = _uiState.value.copy(
              loading = false,
              errorMessage = "暂时无法加载好友。",
            )
          }
      }
    }
  }

  private fun observeInvites() {
    invitesJob?.cancel()
    invitesJob = viewModelScope.launch {
      repository.observeInvites().collect { result ->
        result
          .onSuccess { invites ->
            _uiState.value = _uiState.value.copy(
              invites = invites,
              errorMessage = _uiState.value.errorMessage.takeIf { it != "暂时无法加载好友申请。" },
            )
          }
          .onFailure {
            // The invites stream never changes loading, so that flag follows only the friends
            // stream.
            _uiState.value = _uiState.value.copy(errorMessage = "暂时无法加载好友申请。")
          }
      }
    }
  }

  fun acceptInvite(inviteId: String) {
    // Accept and reject share one busy id, so while either is running, a second tap on any invite
    // is ignored.
    if (_uiState.value.processingInviteId != null) return
    viewModelScope.launch {
      // Starting an action also clears any visible error, including a stream load error.
      _uiState.value = _uiState.value.copy(processingInviteId = inviteId, errorMessage = null)
      runCatching {
        repository.acceptInvite(inviteId)
      }.onSuccess { result ->
        _uiState.value = _uiState.value.copy(processingInviteId = null)
      }.onFailure {
        _uiState.value = _uiState.value.copy(
          processingInviteId = null,
          errorMessage = "接受好友申请失败。",
        )
      }
    }
  }

  fun rejectInvite(inviteId: String) {
    if (_uiState.value.processingInviteId != null) return
    viewModelScope.launch {
      _uiState.value = _uiState.value.copy(processingInviteId = inviteId, errorMessage = null)
      runCatching {
        repository.rejectInvite(inviteId)
      }.onSuccess { result ->
        _uiState.value = _uiState.value.copy(processingInviteId = null)
      }.onFailure {
        _uiState.value = _uiState.value.copy(
          processingInviteId = null,
          errorMessage = "拒绝好友申请失败。",
        )
      }
    }
  }

  fun openConversation(userId: String, onSuccess: (String) -> Unit) {
    if (_uiState.value.openingUserId != null) return
    viewModelScope.launch {
      _uiState.value = _uiState.value.copy(openingUserId = userId, errorMessage = null)
      runCatching {
        repository.openDirectConversation(userId)
      }.onSuccess { result ->
        val conversationId = result.conversationId
        // A call that returns ok with a null or blank id still counts as failed: code
        // "NOT_FRIENDS" shows the not-friends message, and any unrecognised code falls back to the
        // generic one.
        if (result.ok && !conversationId.isNullOrBlank()) {
          _uiState.value = _uiState.value.copy(openingUserId = null)
          onSuccess(conversationId)
        } else {
          _uiState.value = _uiState.value.copy(
            openingUserId = null,
            errorMessage = when (result.code) {
              "USER_NOT_FOUND" -> "用户不存在。"
              "NOT_FRIENDS" -> "你们还不是好友。"
              "CANNOT_MESSAGE_SELF" -> "不能和自己聊天。"
              else -> "暂时无法打开聊天。"
            },
          )
        }
      }.onFailure {
        _uiState.value = _uiState.value.copy(openingUserId = null, errorMessage = "暂时无法打开聊天。")
      }
    }
  }

  /**
   * Resetting to defaults drops the loaded lists and any busy ids before both streams are
   * collected again.
   */
  fun retry() {
    _uiState.value = ChatFriendsUiState()
    start()
  }

  override fun onCleared() {
    friendsJob?.cancel()
    invitesJob?.cancel()
    super.onCleared()
  }
}
