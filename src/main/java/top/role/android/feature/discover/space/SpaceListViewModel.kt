/*
 * Drives a paged list of space cards for one list mode. Construction starts the first page load,
 * loadMore appends later pages and retry starts over. Both paths call the repository's loadPage
 * and fold each result into one immutable state snapshot, exposed as a read-only flow. The cursor
 * from each page feeds the next request. The isLoading, isLoadingMore and isDone flags decide
 * which loads may start, and a failure only sets an error message while leaving loaded items in
 * place.
 */
package top.role.android.feature.discover.space

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import top.role.android.core.model.space.MobileSpaceCard
import top.role.android.core.model.space.SpaceListMode

internal class SpaceListViewModel(
    private val mode: SpaceListMode,
    private val repository: SpaceListRepository,
) : ViewModel() {
    /**
     * Seeded with the mode so observers get a state before the first page arrives; every later
     * change goes through update with copy.
     */
    private val _uiState = MutableStateFlow(SpaceListUiState(mode = mode))
    val uiState: StateFlow<SpaceListUiState> = _uiState.asStateFlow()

    init {
        loadInitial()
    }

    fun retry() {
        loadInitial()
    }

    fun loadMore() {
        val snapshot = _uiState.value
        // Refuses to start while either load is running or after the last page, so this path never
        // requests the same cursor twice concurrently.
        if (snapshot.isLoading || snapshot.isLoadingMore || snapshot.isDone) return

        // A null cursor means no page has supplied one yet or the list is done, so there is
        // nothing to continue from.
        val cursor = snapshot.continueCursor ?: return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoadingMore = true,
                    errorMessage = null,
                )
            }

            // On success the cursor is dropped once the page reports done, which together with the
            // isDone guard stops further paging.
            repository.loadPage(
                mode = mode,
                cursor = cursor,
            ).onSuccess { page ->
                _uiState.update { current ->
                    current.copy(
                        items = mergeById(current.items, page.page),
                        isLoadingMore = false,
                        isDone = page.isDone,
                        continueCursor = if (page.isDone) null else page.continueCursor,
                        errorMessage = null,
                    )
                }
            }.onFailure { error ->
                error.printStackTrace()
                // Failure keeps the loaded items and the old cursor, so a later loadMore asks for
                // the same page again.
                _uiState.update {
                    it.copy(
                        isLoadingMore = false,
                        errorMessage = error.message ?: "加载更多失败",
                    )
                }
            }
        }
    }

    private fun loadInitial() {
        // Skips a reset while an append is in flight, so that append cannot merge into a freshly
        // cleared list.
        if (_uiState.value.isLoadingMore) return
        viewModelScope.launch {
            // Clears items, cursor and flags before the request so the screen shows a loading
            // state instead of stale cards.
            _uiState.update {
                it.copy(
                    items = emptyList(),
                    isLoading = true,
                    isLoadingMore = false,
                    isDone = false,
                    continueCursor = null,
                    errorMessage = null,
                )
            }

            repository.loadPage(
                mode = mode,
                cursor = null,
            ).onSuccess { page ->
                _uiState.update { current ->
                    current.copy(
                        items = page.page,
                        isLoading = false,
                        isDone = page.isDone,
                        continueCursor = if (page.isDone) null else page.continueCursor,
                        errorMessage = null,
                    )
                }
            }.onFailure { error ->
                error.printStackTrace()
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "加载空间失败",
                    )
                }
            }
        }
    }

    private fun mergeById(
        current: List<MobileSpaceCard>,
        incoming: List<MobileSpaceCard>,
    ): List<MobileSpaceCard> {
        if (current.isEmpty()) return incoming
        if (incoming.isEmpty()) return current
        // buildMap keeps insertion order: a card whose id already exists keeps its place but takes
        // the incoming value, so [a1, b1] merged with [b2, c] gives [a1, b2, c].
        return buildMap {
            current.forEach { put(it.id, it) }
            incoming.forEach { put(it.id, it) }
        }.values.toList()
    }
}
