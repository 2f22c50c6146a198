/*
 * Shows one space list (featured, following or latest) from a SpaceListUiState: a spinner on the
 * first load, an error or empty message, or the space cards with a footer that loads more, retries
 * or says the list has ended. Near the end of the list the next page is asked for on its own.
 */
package top.role.android.feature.discover.space

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.role.android.core.model.space.MobileSpaceCard
import top.role.android.core.model.space.SpaceListMode
import top.role.android.feature.discover.components.EntityCard

/**
 * Only reads the state; paging and retries happen through the three callbacks.
 */
@Composable
internal fun SpaceListScreen(
    state: SpaceListUiState,
    onOpenSpace: (MobileSpaceCard) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    val listState = rememberLazyListState()
    // True once the last visible item is within the final three items of the list.
    val shouldLoadMore by remember(listState) {
        // totalItemsCount counts the title and footer items too. With a title, 20 cards and a
        // footer there are 22 items, so this turns true once index 19, the nineteenth card, is
        // visible.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            layoutInfo.totalItemsCount > 0 && lastVisible >= 0 && lastVisible >= layoutInfo.totalItemsCount - 3
        }
    }
    // Automatic loading also needs a cursor and no error, so a failed page is not requested again
    // on its own; the footer button still lets the user ask for it.
    val canLoadMore = state.items.isNotEmpty() &&
        !state.isLoading &&
        !state.isLoadingMore &&
        !state.isDone &&
        state.continueCursor != null &&
        state.errorMessage == null

    // Keying on continueCursor reruns the check after each page. If a short page leaves the end
    // still in view, shouldLoadMore stays true, and the new cursor starts the next request.
    LaunchedEffect(shouldLoadMore, canLoadMore, state.continueCursor) {
        if (shouldLoadMore && canLoadMore) {
            onLoadMore()
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(key = "title") {
            Text(
                text = spaceListTitle(state.mode),
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // The spinner item is used only when there are no items yet; a load with items already
        // present keeps the list.
        if (state.isLoading && state.items.isEmpty()) {
            item(key = "initial-loading") {
                ItemLoadingIndicator()
            }
        } else if (state.items.isEmpty()) {
            item(key = "empty") {
                // The empty block takes 60% of the list's height and centers its message within
                // it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillParentMaxHeight(0.6f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // With no items, an error replaces the empty message, and its button calls
                    // onRetry rather than onLoadMore.
                    if (state.errorMessage != null) {
                        Text(
                            text = state.errorMessage,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Center,
                        )
                        TextButton(onClick = onRetry) {
                            Text("重试")
                        }
                    } else {
                        Text(
                            text = "暂无空间",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        } else {
            // Item ids are used as the lazy keys, so they must be unique across all loaded pages.
            items(
                count = state.items.size,
                key = { index -> state.items[index].id },
            ) { index ->
                val card = state.items[index]
                EntityCard(
                    card = card,
                    onClick = { onOpenSpace(card) },
                )
            }
            item(key = "footer") {
                // The first matching branch wins: loading, then error, then done, then a cursor.
                // When none of these holds, the footer is empty.
                when {
                    state.isLoadingMore -> ItemLoadingIndicator()
                    // Here the error text itself is the button label, and a tap calls onLoadMore.
                    state.errorMessage != null -> Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        TextButton(onClick = onLoadMore) {
                            Text(state.errorMessage)
                        }
                    }
                    state.isDone -> ItemEndOfList()
                    // While a cursor is present, a manual load button is offered alongside the
                    // automatic loading.
                    state.continueCursor != null -> Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        TextButton(onClick = onLoadMore) {
                            Text("加载更多")
                        }
                    }
                }
            }
        }
    }
}

/**
 * The list title for each mode, matching the section headers on Discover.
 */
private fun spaceListTitle(mode: SpaceListMode): String = when (mode) {
    // The when has no else, so every SpaceListMode must have a title here for the file to compile.
    SpaceListMode.Featured -> "推荐"
    SpaceListMode.Following -> "我关注的"
    SpaceListMode.Latest -> "最新空间"
}
