/*
 * Holds the discover screen's topic lists as three independent sections (featured, following,
 * latest) in one observable state, each with its own items, paging cursor and error. On creation
 * it loads the first page of all three in parallel. After that, sections are refreshed, retried or
 * paged one at a time. Every change to a section goes through updateSection, so concurrent loads
 * of different sections never overwrite each other's fields.
 */
package top.role.android.feature.discover.topic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import top.role.android.core.model.topic.MobileTopicCard
import top.role.android.core.model.topic.MobileTopicListPage
import top.role.android.core.model.topic.TopicListMode

class TopicListViewModel(
    private val repository: TopicListRepository,
) : ViewModel() {
    /**
     * Written only through atomic update calls, apart from the full reset in loadInitial.
     */
    private val _uiState = MutableStateFlow(TopicListUiState())
    val uiState: StateFlow<TopicListUiState> = _uiState.asStateFlow()

    init {
        loadInitial()
    }

    fun retry() {
        loadInitial()
    }

    fun retrySection(mode: TopicListMode) {
        loadSectionInitial(mode)
    }

    fun refresh(mode: TopicListMode) {
        loadSectionInitial(mode)
    }

    fun loadMore(mode: TopicListMode) {
        val section = uiState.value.sectionState(mode)
        // Blocks a second page request while any load for this section is running, and after the
        // last page has arrived.
        if (section.isLoading || section.isLoadingMore || section.isDone) return

        // A section without a cursor has nothing to continue from, so the call leaves state
        // untouched.
        val continueCursor = section.continueCursor ?: return
        // Set synchronously before launching, so a burst of scroll-triggered calls hits the guard
        // above instead of requesting the same page twice.
        updateSection(mode) { current ->
            current.copy(
                isLoadingMore = true,
                errorMessage = null,
            )
        }

        viewModelScope.launch {
            repository.loadPage(mode = mode, cursor = continueCursor)
                .onSuccess { page ->
                    updateSection(mode) { current ->
                        current.copy(
                            items = mergeById(current.items, page.page),
                            isLoadingMore = false,
                            isDone = page.isDone,
                            continueCursor = if (page.isDone) null else page.continueCursor,
                            errorMessage = null,
                        )
                    }
                }
                .onFailure { exception ->
                    exception.printStackTrace()
                    // Items and cursor stay unchanged, so the next loadMore call retries from the
                    // same cursor.
                    updateSection(mode) { current ->
                        current.copy(
                            isLoadingMore = false,
                            errorMessage = "加载更多失败",
                        )
                    }
                }
        }
    }

    private fun loadInitial() {
        viewModelScope.launch {
            // Replaces the whole state, which also drops any items already shown; retry reaches
            // this path with no in-flight guard.
            _uiState.value = TopicListUiState(
                isLoading = true,
                featured = TopicListSectionState(isLoading = true),
                following = TopicListSectionState(isLoading = true),
                latest = TopicListSectionState(isLoading = true),
            )
            // Load all three sections in parallel and wait for every one to finish
            coroutineScope {
                // loadSectionResult handles a failed Result itself, so one failing section does
                // not cancel the other two, and awaitAll returns once all three have settled.
                listOf(
                    async { loadSectionResult(TopicListMode.Featured) },
                    async { loadSectionResult(TopicListMode.Following) },
                    async { loadSectionResult(TopicListMode.Latest) },
                ).awaitAll()
            }
            // The screen-wide flag clears only after the slowest section finishes.
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    private fun loadSectionInitial(mode: TopicListMode) {
        val section = uiState.value.sectionState(mode)
        // isDone is deliberately not checked, so a section that reached its last page can still be
        // refreshed from the start.
        if (section.isLoading || section.isLoadingMore) return
        // Existing items stay visible during the reload until a successful first page replaces
        // them.
        updateSection(mode) { current ->
            current.copy(
                isLoading = true,
                errorMessage = null,
            )
        }
        viewModelScope.launch {
            loadSectionResult(mode)
        }
    }

    private suspend fun loadSectionResult(mode: TopicListMode) {
        // A null cursor requests the first page, whose items replace the list rather than merging
        // with it.
        repository.loadPage(mode = mode, cursor = null)
            .onSuccess { page ->
                updateSection(mode) { current ->
                    current.copy(
                        items = page.page,
                        isLoading = false,
                        isLoadingMore = false,
                        isDone = page.isDone,
                        continueCursor = if (page.isDone) null else page.continueCursor,
                        errorMessage = null,
                    )
                }
            }
            .onFailure { exception ->
                exception.printStackTrace()
                // Prefers the exception's own message and falls back to the section-specific text
                // from initialErrorMessage.
                updateSection(mode) { current ->
                    current.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        errorMessage = exception.message ?: mode.initialErrorMessage(),
                    )
                }
            }
    }

    private fun TopicListUiState.sectionState(mode: TopicListMode): TopicListSectionState = when (mode) {
        TopicListMode.Featured -> featured
        TopicListMode.Following -> following
        TopicListMode.Latest -> latest
    }

    private fun updateSection(
        mode: TopicListMode,
        transform: (TopicListSectionState) -> TopicListSectionState,
    ) {
        // update may rerun the lambda if another coroutine changed the state at the same moment,
        // so transform must not have side effects.
        _uiState.update { current ->
            when (mode) {
                TopicListMode.Featured -> current.copy(featured = transform(current.featured))
                TopicListMode.Following -> current.copy(following = transform(current.following))
                TopicListMode.Latest -> current.copy(latest = transform(current.latest))
            }
        }
    }

    private fun TopicListMode.initialErrorMessage(): String = when (this) {
        TopicListMode.Featured -> "推荐话题加载失败"
        TopicListMode.Following -> "关注话题加载失败"
        TopicListMode.Latest -> "最新话题加载失败"
    }

    // Incoming cards replace existing ones with the same id; insertion order is kept
    private fun mergeById(
        current: List<MobileTopicCard>,
        incoming: List<MobileTopicCard>,
    ): List<MobileTopicCard> {
        // Skips building the map when either side is empty.
        if (current.isEmpty()) return incoming
        if (incoming.isEmpty()) return current
        val merged = LinkedHashMap<Any, MobileTopicCard>()
        // Example: current [a1, b1] with incoming [b2, c1] gives [a1, b2, c1]: b2 replaces b1 but
        // keeps b's original position.
        current.forEach { item -> merged[item.id] = item }
        incoming.forEach { item -> merged[item.id] = item }
        return merged.values.toList()
    }
}
