/*
 * Backs a group chat settings screen with a single state flow that two collectors and the user
 * actions all update. At construction it starts observing the conversation and the friends list,
 * and each emission is merged into the current state by copying it. Member, title, ownership and
 * leave actions share one processing flag: each is ignored while another is running, sets the
 * flag, calls the repository, then either clears it or records an error message.
 */
package top.role.android.feature.chat.group.setting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import top.role.android.feature.chat.friends.ChatFriendsRepository
import top.role.android.feature.chat.group.ChatGroupRepository

internal class ChatGroupSettingsViewModel(
    private val conversationId: String,
    currentUserId: String?,
    private val groupRepository: ChatGroupRepository,
    private val friendsRepository: ChatFriendsRepository,
) : ViewModel() {
    /**
     * Each writer copies the current value, so fields set by the other collector or an action are
     * kept.
     */
    private val _uiState =
        MutableStateFlow(
            ChatGroupSettingsUiState(
                currentUserId = currentUserId,
            ),
        )
    val uiState: StateFlow<ChatGroupSettingsUiState> = _uiState.asStateFlow()

    /**
     * Each observer keeps its job so a second start cancels the earlier collector instead of
     * running two.
     */
    private var conversationJob: Job? = null
    private var friendsJob: Job? = null

    init {
        observeConversation()
        observeFriends()
    }

    private fun observeConversation() {
        conversationJob?.cancel()
        conversationJob =
            viewModelScope.launch {
                // On success, loading ends and any earlier error is cleared.
                groupRepository.observeConversation(conversationId).collect { result ->
                    result
                        .onSuccess { conversation ->
                            _uiState.value =
                                _uiState.value.copy(
                                    conversation = conversation,
                                    loading = false,
                                    errorMessage = null,
                                )
                        }.onFailure {
                            // On failure, the last loaded conversation is kept and only the error
                            // and loading flag change.
                            _uiState.value =
                                _uiState.value.copy(
                                    loading = false,
                                    errorMessage = "无法加载群聊信息。",
                                )
                        }
                }
            }
    }

    private fun observeFriends() {
        friendsJob?.cancel()
        friendsJob =
            viewModelScope.launch {
                // Failed friend results are dropped, so the previous list stays in place and no
                // error is shown.
                friendsRepository.observeFriends().collect { result ->
                    result
                        .onSuccess { friends ->
                            _uiState.value = _uiState.value.copy(friends = friends)
                        }
                }
            }
    }

    fun updateTitle(title: String) {
        // Surrounding whitespace is removed, so a title such as "  " becomes empty and nothing is
        // sent.
        val normalizedTitle = title.trim()
        if (normalizedTitle.isEmpty() || _uiState.value.processing) {
            return
        }

        viewModelScope.launch {
            setProcessing(true)
            runCatching { groupRepository.updateGroupTitle(conversationId, normalizedTitle) }
                .onSuccess { setProcessing(false) }
                .onFailure { fail("修改群名称失败。") }
        }
    }

    fun addMembers(userIds: List<String>) {
        // An empty selection does nothing.
        if (userIds.isEmpty() || _uiState.value.processing) {
            return
        }

        viewModelScope.launch {
            setProcessing(true)
            runCatching { groupRepository.addMembers(conversationId, userIds) }
                .onSuccess { setProcessing(false) }
                .onFailure { fail("添加成员失败。") }
        }
    }

    /**
     * No check on the id here; only an action already in progress blocks the call.
     */
    fun removeMember(userId: String) {
        if (_uiState.value.processing) {
            return
        }

        viewModelScope.launch {
            setProcessing(true)
            runCatching { groupRepository.removeMember(conversationId, userId) }
                .onSuccess { setProcessing(false) }
                .onFailure { fail("移除成员失败。") }
        }
    }

    fun transferOwner(userId: String) {
        if (_uiState.value.processing) {
            return
        }

        viewModelScope.launch {
            setProcessing(true)
            runCatching { groupRepository.transferOwner(conversationId, userId) }
                .onSuccess { setProcessing(false) }
                .onFailure { fail("转让群主失败。") }
        }
    }

    /**
     * The callback runs only after a successful leave, once processing has been reset.
     */
    fun leaveGroup(onSuccess: () -> Unit) {
        if (_uiState.value.processing) {
            return
        }

        viewModelScope.launch {
            setProcessing(true)
            runCatching { groupRepository.leaveGroup(conversationId) }
                .onSuccess {
                    setProcessing(false)
                    onSuccess()
                }.onFailure {
                    // When the state marks the user as owner, a failure is reported as needing an
                    // ownership transfer first, instead of the generic message.
                    fail(
                        if (_uiState.value.isOwner) {
                            "请先转让群主后再退出群聊。"
                        } else {
                            "退出群聊失败。"
                        },
                    )
                }
        }
    }

    /**
     * Starting or finishing an action also clears any shown error.
     */
    private fun setProcessing(processing: Boolean) {
        _uiState.value =
            _uiState.value.copy(
                processing = processing,
                errorMessage = null,
            )
    }

    /**
     * Ends processing and shows the message, so a later action can be tried again.
     */
    private fun fail(message: String) {
        _uiState.value =
            _uiState.value.copy(
                processing = false,
                errorMessage = message,
            )
    }

    /**
     * Both collectors are cancelled before the base cleanup runs.
     */
    override fun onCleared() {
        conversationJob?.cancel()
        friendsJob?.cancel()
        super.onCleared()
    }
}
