/*
 * Keeps one mode's paged market list in a state flow, filled by at most one running observation
 * job. start loads the first page from no cursor. loadMore swaps that job for one that watches the
 * page at the saved cursor and adds its items to the list. retry and stop cancel the job, and
 * onCleared stops it too.
 */
package top.role.android.feature.market

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import top.role.android.core.model.market.MobileMarketListMode

class MarketListViewModel(
    private val mode: MobileMarketListMode,
    private val repository: MarketListRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(MarketListUiState(mode = mode))
    val uiState: StateFlow<MarketListUiState> = _uiState.asStateFlow()

    private var observeJob: Job? = null

    fun start() {
        // Calling this again while a job is running does nothing, so the list already shown is not
        // reset.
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
        // Skips the call while any load is running, when the list is done, or when there is no
        // cursor to continue from.
        if (current.loading || current.loadingMore || current.isDone || current.continueCursor.isBlank()) {
            return
        }
        // Only one collection may write state at a time, so this also stops updates from the first
        // page's flow.
        observeJob?.cancel()
        _uiState.value = current.copy(loadingMore = true, errorMessage = null)
        observeJob = viewModelScope.launch {
            repository.observePage(mode = mode, cursor = current.continueCursor).collect { result ->
                result.onSuccess { page ->
                    val nextItems = (current.items + page.page).distinctBy { it.id }
                    // Each emission merges into the snapshot taken before launch, and distinctBy
                    // keeps the first item with each id: ids [1,2] plus [2,3] give [1,2,3].
                    _uiState.value = _uiState.value.copy(
                        items = nextItems,
                        loadingMore = false,
                        isDone = page.isDone,
                        continueCursor = page.continueCursor,
                        errorMessage = null,
                    )
                }.onFailure { throwable ->
                    _uiState.value = _uiState.value.copy(
                        loadingMore = false,
                        errorMessage = throwable.message ?: "加载更多失败",
                    )
                }
            }
        }
    }

    private fun loadInitial() {
        // Clears items, cursor and error before the first page is fetched.
        _uiState.value = MarketListUiState(mode = mode, loading = true)
        observeJob = viewModelScope.launch {
            repository.observePage(mode = mode).collect { result ->
                result.onSuccess { page ->
                    _uiState.value = MarketListUiState(
                        mode = mode,
                        items = page.page,
                        loading = false,
                        isDone = page.isDone,
                        continueCursor = page.continueCursor,
                    )
                }.onFailure { throwable ->
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        errorMessage = throwable.message ?: "加载单品失败",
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
