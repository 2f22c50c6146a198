/*
 * Runs a paged survey list for one mode by collecting repository page flows and publishing each
 * result as a SurveyListUiState. Only one collection job runs at a time, held in observeJob. start
 * loads the first page, retry starts over, and loadMore replaces the running job with one for the
 * next cursor. Failures keep the loaded items and only set errorMessage.
 */
package top.role.android.feature.survey

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import top.role.android.core.model.survey.MobileSurveyListMode

class SurveyListViewModel(
    private val mode: MobileSurveyListMode,
    private val repository: SurveyListRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(SurveyListUiState(mode = mode))
    val uiState: StateFlow<SurveyListUiState> = _uiState.asStateFlow()

    /**
     * Only this job writes to the state; cancelling it stops all further updates from its flow.
     */
    private var observeJob: Job? = null

    fun start() {
        // Returns while a collection is still active, so repeated calls do not reset the list.
        if (observeJob?.isActive == true) return
        loadInitial()
    }

    fun stop() {
        observeJob?.cancel()
        observeJob = null
    }

    fun retry() {
        stop()
        loadInitial()
    }

    fun loadMore() {
        val current = _uiState.value
        // Skips while any load runs, after the last page, or when there is no cursor yet, as
        // before the first page arrives.
        if (current.loading || current.loadingMore || current.isDone || current.continueCursor.isBlank()) return

        // Cancels the earlier job so that its flow cannot overwrite the list once paging starts.
        observeJob?.cancel()
        observeJob = null
        _uiState.value = current.copy(loadingMore = true, errorMessage = null)
        observeJob = viewModelScope.launch {
            // Each emission merges into the snapshot captured before launch, so repeated emissions
            // for the same cursor replace the appended page instead of stacking it.
            repository.observePage(mode, current.continueCursor).collect { result ->
                result.fold(
                    onSuccess = { resultValue ->
                        _uiState.value = _uiState.value.copy(
                            // Append the new page, keeping the first occurrence of each survey id
                            items = (current.items + resultValue.page).distinctBy { it.id },
                            loadingMore = false,
                            isDone = resultValue.isDone,
                            continueCursor = resultValue.continueCursor,
                            errorMessage = null
                        )
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            loadingMore = false,
                            errorMessage = error.message ?: "加载更多失败"
                        )
                    }
                )
            }
        }
    }

    private fun loadInitial() {
        // Drops any loaded items, cursor and error, so a retry starts from an empty list.
        _uiState.value = SurveyListUiState(mode = mode, loading = true)
        observeJob = viewModelScope.launch {
            repository.observePage(mode).collect { result ->
                result.fold(
                    onSuccess = { page ->
                        _uiState.value = SurveyListUiState(
                            mode = mode,
                            items = page.page,
                            isDone = page.isDone,
                            continueCursor = page.continueCursor
                        )
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            loading = false,
                            errorMessage = error.message ?: "加载调查失败"
                        )
                    }
                )
            }
        }
    }

    override fun onCleared() {
        // Cancels the collection before the base class clears the scope.
        stop()
        super.onCleared()
    }
}
