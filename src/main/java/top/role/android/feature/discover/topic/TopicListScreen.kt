/*
 * Shows a three-tab topic feed in which each tab displays one section of TopicListUiState and
 * keeps its own scroll position. TopicListScreen holds the selected tab index and one
 * LazyListState per tab. It passes the matching section and list state to TopicTabContent.
 * TopicTabContent shows a spinner, an empty or error message, or the cards plus a footer, and it
 * asks for the next page on its own when the user scrolls near the end. The footer and the section
 * error send retries back through the same load-more and refresh callbacks, which reach the caller
 * tagged with the current mode.
 */
package top.role.android.feature.discover.topic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.role.android.core.model.topic.MobileTopicCard
import top.role.android.core.model.topic.TopicListMode
import top.role.android.feature.discover.components.TopicCard

/**
 * The order here fixes the tab indices (Featured 0, Following 1, Latest 2). selectedTab saves an
 * index into this list, so reordering it changes which tab a restored index points to.
 */
private val topicTabs = listOf(TopicListMode.Featured, TopicListMode.Following, TopicListMode.Latest)

@Composable
fun TopicListScreen(
    state: TopicListUiState,
    onTopicClick: (MobileTopicCard) -> Unit,
    onLoadMore: (TopicListMode) -> Unit,
    onRetrySection: (TopicListMode) -> Unit,
) {
    // Starts on Latest, which is index 2. Only the Int is saved, and it is turned back into a mode
    // on every composition.
    var selectedTab by rememberSaveable { mutableIntStateOf(topicTabs.indexOf(TopicListMode.Latest)) }
    // All three list states are created up front so that switching tabs keeps each tab's own
    // scroll position instead of sharing one.
    val featuredListState = rememberLazyListState()
    val followingListState = rememberLazyListState()
    val latestListState = rememberLazyListState()
    val mode = topicTabs[selectedTab]
    // This when has no else branch, so it must name every TopicListMode, and the same holds for
    // the list-state when below.
    val sectionState = when (mode) {
        TopicListMode.Featured -> state.featured
        TopicListMode.Following -> state.following
        TopicListMode.Latest -> state.latest
    }
    val listState = when (mode) {
        TopicListMode.Featured -> featuredListState
        TopicListMode.Following -> followingListState
        TopicListMode.Latest -> latestListState
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PrimaryTabRow(
            selectedTabIndex = selectedTab,
            containerColor = MaterialTheme.colorScheme.surface,
        ) {
            topicTabs.forEachIndexed { index, tabMode ->
                Tab(
                    selected = selectedTab == index,
                    onClick = { selectedTab = index },
                    text = {
                        Text(
                            text = topicTabTitle(tabMode),
                            style = MaterialTheme.typography.titleSmall,
                        )
                    },
                )
            }
        }

        // The lambdas capture the current mode, so requests are reported for the tab that made
        // them. Pull-to-refresh and retry both go to onRetrySection. weight(1f) gives the content
        // all the height left below the tab row.
        TopicTabContent(
            mode = mode,
            section = sectionState,
            listState = listState,
            onTopicClick = onTopicClick,
            onLoadMore = { onLoadMore(mode) },
            onRefresh = { onRetrySection(mode) },
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun TopicTabContent(
    mode: TopicListMode,
    section: TopicListSectionState,
    listState: LazyListState,
    onTopicClick: (MobileTopicCard) -> Unit,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // True once the last visible item is within the final three items of the list
    val shouldLoadMore by remember(listState) {
        // derivedStateOf reads layoutInfo, which changes on every scroll frame, but it only
        // notifies readers when the boolean flips. totalItemsCount includes the footer item. With
        // 20 cards the count is 21 and the threshold is 18, so this turns true once the 19th card
        // is visible.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            layoutInfo.totalItemsCount > 0 && lastVisible >= 0 && lastVisible >= layoutInfo.totalItemsCount - 3
        }
    }
    // Paging needs items already shown, no request in flight, an unfinished section with a cursor,
    // and no error. After an error, only the footer button asks for more.
    val canLoadMore = section.items.isNotEmpty() &&
        !section.isLoading &&
        !section.isLoadingMore &&
        !section.isDone &&
        section.continueCursor != null &&
        section.errorMessage == null

    // The effect restarts whenever a key changes. When a page arrives while the end of the list is
    // still on screen, canLoadMore and the cursor change, so the check runs again and the next
    // request follows. The mode key re-checks after a tab switch.
    LaunchedEffect(mode, shouldLoadMore, canLoadMore, section.continueCursor) {
        if (shouldLoadMore && canLoadMore) {
            onLoadMore()
        }
    }

    // The refresh indicator shows only when reloading over existing items, because a first load
    // with no items uses the in-list spinner. A pull while any request is running is ignored.
    PullToRefreshBox(
        isRefreshing = section.isLoading && section.items.isNotEmpty(),
        onRefresh = {
            if (!section.isLoading && !section.isLoadingMore) {
                onRefresh()
            }
        },
        modifier = modifier.fillMaxWidth(),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(
                start = 16.dp,
                top = 12.dp,
                end = 16.dp,
                bottom = 24.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Three exclusive layouts: a first load with nothing to show, an empty section (error
            // or no results), or the cards plus a footer. Keys are prefixed with mode.value so
            // each tab has its own keys.
            if (section.isLoading && section.items.isEmpty()) {
                item(key = "${mode.value}:initial-loading") {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 48.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }
            } else if (section.items.isEmpty()) {
                // fillParentMaxHeight(0.6f) centres the message within 60% of the viewport height.
                // A section error appears here only when there are no items. Otherwise the footer
                // shows it.
                item(key = "${mode.value}:empty") {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillParentMaxHeight(0.6f),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (section.errorMessage != null) {
                            TopicSectionError(
                                message = section.errorMessage,
                                onRetry = onRefresh,
                            )
                        } else {
                            Text(
                                text = topicEmptyText(mode),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            } else {
                // Item ids must be unique within a section, because LazyColumn rejects duplicate
                // keys.
                items(
                    count = section.items.size,
                    key = { index -> "${mode.value}:${section.items[index].id}" },
                ) { index ->
                    val item = section.items[index]
                    TopicCard(
                        topic = item,
                        onClick = { onTopicClick(item) },
                    )
                }

                // The footer is one extra item after the cards, and the shouldLoadMore threshold
                // counts it.
                item(key = "${mode.value}:footer") {
                    TopicListFooter(
                        section = section,
                        onLoadMore = onLoadMore,
                        onRetry = onRefresh,
                    )
                }
            }
        }
    }
}

@Composable
private fun TopicListFooter(
    section: TopicListSectionState,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The first matching branch wins: loading-more comes before error, and error comes before
        // the load-more button. A section that is unfinished but has no cursor shows no footer
        // content.
        when {
            section.isLoadingMore -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    strokeWidth = 2.dp,
                )
                Text(
                    text = "正在加载…",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            section.errorMessage != null -> {
                Text(
                    text = section.errorMessage,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
                TextButton(
                    onClick = {
                        if (!section.isDone && section.continueCursor != null) {
                            onLoadMore()
                        } else {
                            onRetry()
                        }
                    },
                    enabled = !section.isLoading,
                ) {
                    Text("重试")
                }
            }

            // A manual way to get the next page when automatic paging has not fired.
            !section.isDone && section.continueCursor != null -> {
                TextButton(
                    onClick = onLoadMore,
                    enabled = !section.isLoading,
                ) {
                    Text("加载更多")
                }
            }

            // An empty finished section never reaches here, since the empty-state item replaces
            // the list.
            section.isDone && section.items.isNotEmpty() -> {
                Text(
                    text = "没有更多了",
                    modifier = Modifier.padding(vertical = 8.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun TopicSectionError(
    message: String,
    onRetry: () -> Unit,
) {
    // Used only when the section has no items. Unlike the footer, its retry always calls the
    // refresh callback.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center,
        )
        TextButton(onClick = onRetry) {
            Text("重试")
        }
    }
}

/**
 * Tab label for each mode. The when must name every mode, like the one that picks the section.
 */
private fun topicTabTitle(mode: TopicListMode): String = when (mode) {
    TopicListMode.Featured -> "推荐"
    TopicListMode.Following -> "关注"
    TopicListMode.Latest -> "最新"
}

/**
 * The empty-state text for each mode, shown when a section has no items and no error.
 */
private fun topicEmptyText(mode: TopicListMode): String = when (mode) {
    TopicListMode.Featured -> "暂无推荐话题"
    TopicListMode.Following -> "暂无关注话题"
    TopicListMode.Latest -> "暂无最新话题"
}
