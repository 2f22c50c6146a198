/*
 * Holds the state of a paged market order list and loads it from the repository in pages of 12,
 * exposing the result as a read-only state flow. start() runs the first load once, retry() reruns
 * it, and loadMore() appends the next page from the offset the last response returned. Each load
 * collects a repository flow, so every emission, success or failure, is folded into the same state
 * object. showSignedOut() cancels both loads, replaces the state with a signed-out error and
 * clears the started flag, so a later start() loads again from offset 0.
 */
package top.role.android.feature.market.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import top.role.android.core.model.market.MobileMarketOrderListResponse

class MarketOrderListViewModel(
    private val repository: MarketOrderListRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(MarketOrderListUiState())

    val uiState: StateFlow<MarketOrderListUiState> = _uiState.asStateFlow()

    /**
     * Gates start() and retry(): both do nothing until start() has run, and only showSignedOut()
     * sets it back to false.
     */
    private var started = false
    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null

    /**
     * Repeated calls, for example on every screen recomposition, trigger at most one initial load
     * until showSignedOut() resets the flag.
     */
    fun start() {
        if (started) {
            return
        }

        started = true
        loadInitial()
    }

    fun showSignedOut() {
        started = false
        loadJob?.cancel()
        loadJob = null
        loadMoreJob?.cancel()
        loadMoreJob = null
        // Replaces the whole state rather than copying it, so the loaded items, offset and paging
        // flags are all dropped.
        _uiState.value = MarketOrderListUiState(
            isLoading = false,
            errorMessage = "请先登录"
        )
    }

    fun retry() {
        if (!started) {
            return
        }

        loadInitial()
    }

    fun loadMore() {
        val current = _uiState.value

        // Skipped while the first page is still loading, while a page is already in flight, or
        // once the server reported no further pages.
        if (current.isLoading || current.isLoadingMore || !current.hasMore) {
            return
        }

        // A null offset means the last response gave no position to continue from, so nothing is
        // requested.
        val offset = current.nextOffset ?: return

        // isLoadingMore is cleared on the first emission, but the flow may keep collecting; the
        // previous page's collection is cancelled before another page starts.
        loadMoreJob?.cancel()

        _uiState.update {
            it.copy(
                isLoadingMore = true,
                errorMessage = null
            )
        }

        loadMoreJob = viewModelScope.launch {
            repository
                .observeOrders(offset, PAGE_SIZE)
                .collect { result: Result<MobileMarketOrderListResponse> ->
                    result
                        .onSuccess { response ->
                            if (!response.ok) {
                                // Items and nextOffset stay as they were, so a later loadMore()
                                // asks for the same offset again.
                                _uiState.update {
                                    it.copy(
                                        isLoadingMore = false,
                                        errorMessage = "加载更多订单失败"
                                    )
                                }
                                // Leaves only this emission's handling; the flow keeps being
                                // collected.
                                return@collect
                            }

                            // Example: items [A, B] plus page [B, C] gives [A, B, C], and the B
                            // already shown is kept.
                            _uiState.update {
                                // Append the new page, keeping only the first card for each id
                                val mergedItems = (it.items + response.items).distinctBy { card ->
                                    card.id
                                }

                                it.copy(
                                    isLoadingMore = false,
                                    items = mergedItems,
                                    nextOffset = response.pagination.nextOffset,
                                    hasMore = response.pagination.hasMore,
                                    errorMessage = null
                                )
                            }
                        }
                        .onFailure { throwable ->
                            throwable.printStackTrace()
                            // A missing exception message falls back to the fixed load-more error
                            // text.
                            _uiState.update {
                                it.copy(
                                    isLoadingMore = false,
                                    errorMessage = throwable.message ?: "加载更多订单失败"
                                )
                            }
                        }
                }
        }
    }

    /**
     * Cancels any in-flight page as well, so a late page cannot be appended to the list this
     * reload replaces.
     */
    private fun loadInitial() {
        loadJob?.cancel()
        loadMoreJob?.cancel()
        loadMoreJob = null

        _uiState.update {
            it.copy(
                isLoading = true,
                isLoadingMore = false,
                errorMessage = null
            )
        }

        // Always starts from offset 0.0, and later emissions of this flow overwrite the list
        // again.
        loadJob = viewModelScope.launch {
            repository
                .observeOrders(0.0, PAGE_SIZE)
                .collect { result: Result<MobileMarketOrderListResponse> ->
                    result
                        .onSuccess { response ->
                            if (!response.ok) {
                                _uiState.update {
                                    it.copy(
                                        isLoading = false,
                                        isLoadingMore = false,
                                        errorMessage = "加载订单失败"
                                    )
                                }
                                return@collect
                            }

                            // Replaces items instead of merging, so a reload drops every page
                            // loaded earlier.
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    isLoadingMore = false,
                                    items = response.items,
                                    nextOffset = response.pagination.nextOffset,
                                    hasMore = response.pagination.hasMore,
                                    errorMessage = null
                                )
                            }
                        }
                        .onFailure { throwable ->
                            throwable.printStackTrace()
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    isLoadingMore = false,
                                    errorMessage = throwable.message ?: "加载订单失败"
                                )
                            }
                        }
                }
        }
    }

    override fun onCleared() {
        loadJob?.cancel()
        loadMoreJob?.cancel()
        super.onCleared()
    }

    companion object {
        /**
         * A Double because observeOrders takes the page size and offset as Double values.
         */
        private const val PAGE_SIZE = 12.0
    }
}
