/*
 * Drives a screen that pages through two content types, each split into a featured list and a
 * latest list, and publishes all four page states as one immutable StateFlow. Every write goes
 * through updatePage, which picks the slot by mode and type, and getPageState reads the same slot.
 * Refresh marks both lists of a type as loading, then runs their first-page requests in parallel.
 * loadMore sends one cursor-based request to the featured list until it cannot continue, then to
 * the latest list. New pages merge into the existing items by id, and errors are stored in the
 * page's errorMessage instead of being thrown.
 */
package top.role.android.feature.discover.content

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
import top.role.android.core.model.content.ContentListMode
import top.role.android.core.model.content.MobileContentCard
import top.role.android.core.model.content.MobileContentListPage
import top.role.android.core.model.content.MobileContentType

/**
 * 内容列表 ViewModel。
 *
 * 同一个页面同时展示创作和演示列表，因此内部分别维护两组推荐/最新分页状态。
 */
class ContentListViewModel(
    private val repository: ContentListRepository,
) : ViewModel() {
    /**
     * This is the single source of truth, and each of the four page slots is replaced through
     * copy, never changed in place.
     */
    private val _uiState = MutableStateFlow(ContentListUiState())
    val uiState: StateFlow<ContentListUiState> = _uiState.asStateFlow()

    init {
        // Loading starts as soon as the ViewModel is created, so the first collector of uiState
        // already sees the loading flags.
        loadInitial()
    }

    fun refresh(contentType: MobileContentType) {
        val state = _uiState.value
        val featured = getPageState(state, ContentListMode.Featured, contentType)
        val latest = getPageState(state, ContentListMode.Latest, contentType)
        // A refresh is skipped while either list of this type is busy, so a second call cannot
        // issue duplicate requests.
        if (featured.isLoading || featured.isLoadingMore || latest.isLoading || latest.isLoadingMore) return

        // The flags are set synchronously before the launch, so a refresh called again right away
        // stops at the guard above.
        listOf(ContentListMode.Featured, ContentListMode.Latest).forEach { mode ->
            updatePage(mode, contentType) {
                it.copy(
                    isLoading = true,
                    errorMessage = null,
                )
            }
        }
        viewModelScope.launch {
            // Both first pages load at the same time, and awaitAll returns only after both have
            // written their result into state.
            coroutineScope {
                listOf(
                    async { loadInitialPage(ContentListMode.Featured, contentType) },
                    async { loadInitialPage(ContentListMode.Latest, contentType) },
                ).awaitAll()
            }
        }
    }

    private fun loadInitial() {
        // Each refresh checks only its own type, so these two calls never block each other.
        refresh(MobileContentType.Doc)
        refresh(MobileContentType.Slide)
    }

    fun loadMore(
        contentType: MobileContentType,
    ) {
        val state = _uiState.value
        when (contentType) {
            // The aggregate flags on the ui state gate the request before a list is chosen.
            MobileContentType.Doc -> if (!state.isLoadingDocs && !state.isLoadingMoreDocs) loadMoreDoc()
            MobileContentType.Slide -> if (!state.isLoadingSlides && !state.isLoadingMoreSlides) loadMoreSlide()
        }
    }

    private suspend fun loadInitialPage(
        mode: ContentListMode,
        contentType: MobileContentType,
    ) {
        // A null cursor requests the first page. On success the items are replaced, not merged, so
        // a refresh drops anything that earlier load-more calls appended.
        repository.loadPage(mode, contentType, null)
            .onSuccess { loadedPage ->
                updatePage(mode, contentType) {
                    it.copy(
                        items = loadedPage.page,
                        isLoading = false,
                        isLoadingMore = false,
                        isDone = loadedPage.isDone,
                        continueCursor = loadedPage.continueCursor.takeIf { !loadedPage.isDone },
                        errorMessage = null,
                    )
                }
            }
            .onFailure { error ->
                error.printStackTrace()
                // Existing items are kept on failure, so a failed refresh leaves the old list
                // visible together with an error.
                updatePage(mode, contentType) {
                    it.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        errorMessage = error.message ?: initialErrorMessage(mode, contentType),
                    )
                }
            }
    }

    private fun loadMoreSlide() {
        val state = _uiState.value
        // Featured pages are drained first. The latest list is used only when featured cannot load
        // more, because it is done, has no cursor, or is busy.
        if (canLoadMore(state.slideFeatured)) {
            loadMorePage(ContentListMode.Featured, MobileContentType.Slide)
            return
        }

        if (canLoadMore(state.slideLatest)) {
            loadMorePage(ContentListMode.Latest, MobileContentType.Slide)
        }
    }

    private fun loadMoreDoc() {
        val state = _uiState.value
        if (canLoadMore(state.docFeatured)) {
            loadMorePage(ContentListMode.Featured, MobileContentType.Doc)
            return
        }

        if (canLoadMore(state.docLatest)) {
            loadMorePage(ContentListMode.Latest, MobileContentType.Doc)
        }
    }

    private fun canLoadMore(page: ContentPageState): Boolean {
        // All four conditions must hold. A page with isDone false but a null cursor still cannot
        // page.
        return !page.isLoading && !page.isLoadingMore && !page.isDone && page.continueCursor != null
    }

    private fun loadMorePage(
        mode: ContentListMode,
        contentType: MobileContentType,
    ) {
        // The check runs again here because the state may have changed since the caller read it.
        val page = getPageState(_uiState.value, mode, contentType)
        if (!canLoadMore(page)) return

        // The cursor is captured before the launch, so the request uses the value that passed the
        // check.
        val cursor = page.continueCursor ?: return
        updatePage(mode, contentType) {
            it.copy(
                isLoadingMore = true,
                errorMessage = null,
            )
        }
        viewModelScope.launch {
            // On success the page is appended through mergeById. On failure the cursor is left
            // unchanged, so the same page can be requested again.
            repository.loadPage(mode, contentType, cursor)
                .onSuccess { loadedPage ->
                    updatePage(mode, contentType) { state ->
                        state.copy(
                            items = state.items.mergeById(loadedPage.page),
                            isLoadingMore = false,
                            isDone = loadedPage.isDone,
                            continueCursor = loadedPage.continueCursor.takeIf { !loadedPage.isDone },
                            errorMessage = null,
                        )
                    }
                }
                .onFailure { error ->
                    error.printStackTrace()
                    updatePage(mode, contentType) {
                        it.copy(
                            isLoadingMore = false,
                            errorMessage = "加载更多失败",
                        )
                    }
                }
        }
    }

    private fun getPageState(
        state: ContentListUiState,
        mode: ContentListMode,
        contentType: MobileContentType,
    ): ContentPageState {
        return when (contentType) {
            MobileContentType.Doc -> when (mode) {
                ContentListMode.Featured -> state.docFeatured
                ContentListMode.Latest -> state.docLatest
            }
            MobileContentType.Slide -> when (mode) {
                ContentListMode.Featured -> state.slideFeatured
                ContentListMode.Latest -> state.slideLatest
            }
        }
    }

    private fun updatePage(
        mode: ContentListMode,
        contentType: MobileContentType,
        transform: (ContentPageState) -> ContentPageState,
    ) {
        // update reruns the lambda if another writer got in first, so transform may run more than
        // once and must only derive a new page from the one it receives.
        _uiState.update { state ->
            when (contentType) {
                MobileContentType.Doc -> when (mode) {
                    ContentListMode.Featured -> state.copy(docFeatured = transform(state.docFeatured))
                    ContentListMode.Latest -> state.copy(docLatest = transform(state.docLatest))
                }
                MobileContentType.Slide -> when (mode) {
                    ContentListMode.Featured -> state.copy(slideFeatured = transform(state.slideFeatured))
                    ContentListMode.Latest -> state.copy(slideLatest = transform(state.slideLatest))
                }
            }
        }
    }

    private fun initialErrorMessage(
        mode: ContentListMode,
        contentType: MobileContentType,
    ): String {
        val type = when (contentType) {
            MobileContentType.Doc -> "创作"
            MobileContentType.Slide -> "演示"
        }
        val section = when (mode) {
            ContentListMode.Featured -> "推荐"
            ContentListMode.Latest -> "最新"
        }
        // This is used only when the failure has no message. For example, Featured with Doc gives
        // "推荐创作加载失败".
        return "${section}${type}加载失败"
    }

    private fun List<MobileContentCard>.mergeById(incoming: List<MobileContentCard>): List<MobileContentCard> {
        // These short-circuits return the other list as it is, with no deduplication.
        if (isEmpty()) return incoming
        if (incoming.isEmpty()) return this

        // Each id keeps the position of its first occurrence, while a later card with the same id
        // replaces the earlier value. For example, [a, b] merged with [b2, c] gives [a, b2, c].
        val byId = LinkedHashMap<Any, MobileContentCard>()
        forEach { byId[it.id] = it }
        incoming.forEach { byId[it.id] = it }
        return byId.values.toList()
    }
}
