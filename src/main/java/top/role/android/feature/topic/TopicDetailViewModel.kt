/*
 * Exposes the topic detail screen state as a StateFlow, fed by a repository subscription that
 * starts once when the view model is created. Each emitted result updates the state: success
 * stores the detail and clears any error, and failure sets a message.
 */
package top.role.android.feature.topic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TopicDetailViewModel(
    private val topicId: String,
    private val repository: TopicDetailRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(TopicDetailUiState())
    val uiState: StateFlow<TopicDetailUiState> = _uiState.asStateFlow()

    init {
        observeTopic()
    }

    private fun observeTopic() {
        viewModelScope.launch {
            // Collection runs until viewModelScope is cancelled, so each later server update
            // replaces the state.
            repository.observeTopicDetail(topicId).collect { result ->
                result.onSuccess { detail ->
                    _uiState.update {
                        it.copy(isLoading = false, detail = detail, errorMessage = null)
                    }
                }.onFailure { error ->
                    error.printStackTrace()
                    _uiState.update {
                        // The detail is kept here, so a failure after a success still shows the
                        // last loaded data beside the error. A null message falls back to a fixed
                        // string.
                        it.copy(isLoading = false, errorMessage = error.message ?: "加载话题失败")
                    }
                }
            }
        }
    }
}
