/*
 * Loads a paged bounty list for one mode and keeps it in a single state flow that the UI reads.
 * start or retry observes the first page, and loadMore observes the next page from the stored
 * cursor and appends it. Only one repository collection runs at a time, held in observeJob.
 */
package top.role.android.feature.bounty

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import top.role.android.core.model.bounty.MobileBountyListMode

// Loads the bounty list for one mode page by page and exposes it as UI state.
class BountyListViewModel(
    private val mode: MobileBountyListMode,
    private val repository: BountyListRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(BountyListUiState(mode = mode))
    val uiState: StateFlow<BountyListUiState> = _uiState.asStateFlow()

    /**
     * Holds the only running page collection; each entry point cancels it or checks it before
     * launching another.
     */
    private var observeJob: Job? = null

    fun start() {
        // A live collection means the list is already being observed, so repeat calls do nothing.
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
        // The blank default cursor blocks paging until a first page sets one; a finished list or
        // any running load also returns early.
        if (current.loading || current.loadingMore || current.isDone || current.continueCursor.isBlank()) {
            return
        }
        // This also ends the first-page collection, so its later emissions no longer reach the
        // state.
        stop()
        _uiState.value = current.copy(loadingMore = true, errorMessage = null)
        observeJob = viewModelScope.launch {
            repository.observePage(mode, cursor = current.continueCursor).collect { result ->
                result
                    .onSuccess { page ->
                        val latest = _uiState.value
                        // With items [a, b] and page [b, c], the result is [a, b, c], keeping the
                        // existing b.
                        _uiState.value = latest.copy(
                            // Append the new page, keeping the first card seen for each id.
                            items = (_uiState.value.items + page.page).distinctBy { it.id },
                            loadingMore = false,
                            isDone = page.isDone,
                            continueCursor = page.continueCursor,
                            errorMessage = null,
                        )
                    }
                    .onFailure { error ->
                        val latest = _uiState.value
                        _uiState.value = latest.copy(
                            loadingMore = false,
                            errorMessage = error.message ?: "加载更多失败",
                        )
                    }
            }
        }
    }

    private fun loadInitial() {
        // Resets to a fresh state, dropping loaded items, cursor and error until the first page
        // arrives.
        _uiState.value = BountyListUiState(mode = mode, loading = true)
        observeJob = viewModelScope.launch {
            // Each success replaces the whole state, so the list shows only the latest first page
            // and any earlier error is cleared.
            repository.observePage(mode).collect { result ->
                result
                    .onSuccess { page ->
                        _uiState.value = BountyListUiState(
                            mode = mode,
                            items = page.page,
                            loading = false,
                            isDone = page.isDone,
                            continueCursor = page.continueCursor,
                        )
                    }
                    .onFailure { error ->
                        val latest = _uiState.value
                        // Keeps the items already shown and sets an error, using a fixed fallback
                        // message when the exception has none.
                        _uiState.value = latest.copy(
                            loading = false,
                            errorMessage = error.message ?: "加载任务失败",
                        )
                    }
            }
        }
    }

    override fun onCleared() {
        stop()
        super.onCleared()
    }
}
