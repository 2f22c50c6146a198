/*
 * Drives the group-creation screen: a friends stream fills the list, and user edits update the
 * title and the selected member ids. createGroup sends the trimmed title and the selected ids to
 * the group repository. All state lives in one StateFlow updated by copy, so each change keeps the
 * other fields. retry restarts the friends collection job and onCleared cancels it, and a
 * successful create reports the new conversation id through a callback.
 */
package top.role.android.feature.chat.group

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import top.role.android.feature.chat.friends.ChatFriendsRepository

class ChatGroupCreateViewModel(
    private val friendsRepository: ChatFriendsRepository,
    private val repository: ChatGroupRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChatGroupCreateUiState())
    val uiState: StateFlow<ChatGroupCreateUiState> = _uiState.asStateFlow()

    /**
     * Kept so a retry can cancel the previous collection instead of running two at once.
     */
    private var friendsJob: Job? = null

    init {
        observeFriends()
    }

    private fun observeFriends() {
        friendsJob?.cancel()
        friendsJob = viewModelScope.launch {
            friendsRepository.observeFriends().collect { result ->
                result.onSuccess { friends ->
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        friends = friends,
                        errorMessage = null,
                    )
                }
                // A failure keeps the last loaded friends list and only sets the error and clears
                // loading.
                result.onFailure {
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        errorMessage = "暂时无法加载好友。",
                    )
                }
            }
        }
    }

    fun onTitleChange(value: String) {
        _uiState.value = _uiState.value.copy(title = value, errorMessage = null)
    }

    fun toggleMember(userId: String) {
        val state = _uiState.value
        // Each call flips membership: toggling the same id twice leaves the selection unchanged.
        val updated = if (state.selectedUserIds.contains(userId)) {
            state.selectedUserIds - userId
        } else {
            state.selectedUserIds + userId
        }
        _uiState.value = state.copy(selectedUserIds = updated)
    }

    fun createGroup(onSuccess: (String) -> Unit) {
        val state = _uiState.value
        val title = state.title.trim()
        // Mirrors canCreate but checks the trimmed title, so a title of " a " is sent as "a".
        if (title.isEmpty() || state.selectedUserIds.isEmpty() || state.creating) return
        viewModelScope.launch {
            _uiState.value = state.copy(creating = true, errorMessage = null)
            runCatching {
                repository.createGroup(
                    title,
                    state.selectedUserIds.toList(),
                )
            }.onSuccess { result ->
                _uiState.value = _uiState.value.copy(creating = false)
                // Runs on the view model scope after creating is cleared, with the id from the
                // repository result.
                onSuccess(result.conversationId)
            }.onFailure {
                _uiState.value = _uiState.value.copy(
                    creating = false,
                    errorMessage = "创建群聊失败。",
                )
            }
        }
    }

    fun retry() {
        // Returns to loading so the screen shows progress until the new stream emits.
        _uiState.value = _uiState.value.copy(loading = true, errorMessage = null)
        observeFriends()
    }

    override fun onCleared() {
        friendsJob?.cancel()
        super.onCleared()
    }
}
