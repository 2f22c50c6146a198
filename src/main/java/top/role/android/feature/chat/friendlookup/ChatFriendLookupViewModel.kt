/*
 * Runs user lookups and per-user actions for the friend lookup screen, publishing every change as
 * a new copy of one immutable state through a StateFlow. Typing only stores the query; search()
 * must be called to run a lookup, and it cancels any earlier search so only the latest query
 * writes results. Sending an invite and opening a conversation share sendingUserId as one busy
 * slot: while it is set, both calls are ignored. A successful invite reruns the search to refresh
 * the results.
 */
package top.role.android.feature.chat.friendlookup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import top.role.android.feature.chat.friends.ChatFriendsRepository

class ChatFriendLookupViewModel(
    private val repository: ChatFriendsRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChatFriendLookupUiState())
    val uiState: StateFlow<ChatFriendLookupUiState> = _uiState.asStateFlow()
    /**
     * Only the search coroutine is tracked, so a new search or clear can cancel it; invite and
     * open coroutines are not.
     */
    private var searchJob: Job? = null

    fun onQueryChange(value: String) {
        _uiState.value = _uiState.value.copy(
            queryText = value,
            errorMessage = null,
        )
    }

    fun clearQuery() {
        searchJob?.cancel()
        // Cancelling first keeps an in-flight lookup from writing results back into the reset
        // state.
        _uiState.value = ChatFriendLookupUiState()
    }

    fun search() {
        // A whitespace-only query such as "  " trims to empty and returns without touching state.
        val query = _uiState.value.queryText.trim()
        if (query.isEmpty()) return
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                loading = true,
                errorMessage = null,
                results = emptyList(),
            )
            // Only the first emission of the repository flow is used; a failed Result is rethrown
            // by getOrThrow so it reaches onFailure.
            runCatching { repository.lookupUsers(query).first().getOrThrow() }
                .onSuccess { results ->
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        results = results,
                        errorMessage = null,
                    )
                }
                .onFailure {
                    // runCatching also catches the cancellation of a superseded search; rethrowing
                    // it keeps that search from overwriting state with an error.
                    if (it is CancellationException) throw it
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        errorMessage = "暂时无法搜索用户。",
                    )
                }
        }
    }

    fun sendInvite(userId: String) {
        // Drops the call while an invite or conversation open is pending for any user.
        if (_uiState.value.sendingUserId != null) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                sendingUserId = userId,
                errorMessage = null,
            )
            runCatching { repository.sendInvite(userId) }
                .onSuccess {
                    _uiState.value = _uiState.value.copy(sendingUserId = null)
                    // Reruns with the current query text, which may differ from the one that
                    // listed the invited user; a blank query does nothing.
                    search()
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(
                        sendingUserId = null,
                        errorMessage = "发送好友申请失败。",
                    )
                }
        }
    }

    fun openConversation(userId: String, onSuccess: (String) -> Unit) {
        if (_uiState.value.sendingUserId != null) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                sendingUserId = userId,
                errorMessage = null,
            )
            runCatching { repository.openDirectConversation(userId) }
                .onSuccess { result ->
                    val conversationId = result.conversationId
                    // Success needs both ok and a non-blank conversation id; only then does the
                    // callback receive that id.
                    if (result.ok && !conversationId.isNullOrBlank()) {
                        _uiState.value = _uiState.value.copy(sendingUserId = null)
                        onSuccess(conversationId)
                    } else {
                        // Known failure codes get their own message; any other or null code falls
                        // to the generic one.
                        val message = when (result.code) {
                            "USER_NOT_FOUND" -> "用户不存在。"
                            "NOT_FRIENDS" -> "你们还不是好友。"
                            "CANNOT_MESSAGE_SELF" -> "不能和自己聊天。"
                            else -> "暂时无法打开聊天。"
                        }
                        _uiState.value = _uiState.value.copy(
                            sendingUserId = null,
                            errorMessage = message,
                        )
                    }
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(
                        sendingUserId = null,
                        errorMessage = "暂时无法打开聊天。",
                    )
                }
        }
    }

    override fun onCleared() {
        searchJob?.cancel()
        super.onCleared()
    }
}
