/*
 * Renders the market list behind the auth gate: an offline message, or two mode tabs above a
 * pull-to-refresh list that shows a spinner on first load, a full-area error or empty text, or
 * the listing cards with a paging footer. MarketListScreen collects the view model's uiState;
 * tab switches, card taps, load-more and retries all leave through the callbacks.
 */
package top.role.android.feature.market

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import top.role.android.core.auth.AuthState
import top.role.android.core.model.engage.MobileMarketCard
import top.role.android.core.model.market.MobileMarketListMode
import top.role.android.ui.auth.AuthStatusContent
import top.role.android.ui.components.RemoteMessageState

/**
 * The list order sets each tab's index: Featured is 0 and Latest is 1.
 */
private val marketTabs = listOf(
    MobileMarketListMode.Featured,
    MobileMarketListMode.Latest,
)

/**
 * Gates on authState first, then on remoteOnline, and only then draws the list. The auth callbacks
 * go to AuthStatusContent and the list callbacks to MarketListContent.
 */
@Composable
fun MarketListScreen(
    viewModel: MarketListViewModel,
    authState: AuthState,
    remoteOnline: Boolean,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit,
    onModeChange: (MobileMarketListMode) -> Unit,
    onListingClick: (String) -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
) {
    // collectAsStateWithLifecycle collects uiState only while the lifecycle is at least started,
    // so the screen does not update while in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    AuthStatusContent(
        authState = authState,
        onLogin = onLogin,
        onRetry = onRetryAuth,
        onReSignIn = onReSignIn,
    ) { _ ->
        if (!remoteOnline) {
            RemoteMessageState(
                title = "当前处于离线状态",
                description = "连接网络后将自动恢复单品浏览。",
            )
            // The early return leaves the offline message as the only content: no tabs and no list
            // are drawn while offline.
            return@AuthStatusContent
        }
        MarketListContent(
            state = uiState,
            onModeChange = onModeChange,
            onListingClick = onListingClick,
            onLoadMore = onLoadMore,
            onRetry = onRetry,
        )
    }
}

@Composable
private fun MarketListContent(
    state: MarketListUiState,
    onModeChange: (MobileMarketListMode) -> Unit,
    onListingClick: (String) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The tab index is the mode's position in marketTabs, e.g. Latest selects index 1.
        PrimaryTabRow(
            selectedTabIndex = marketTabs.indexOf(state.mode),
            containerColor = MaterialTheme.colorScheme.surface,
        ) {
            marketTabs.forEach { item ->
                Tab(
                    selected = state.mode == item,
                    onClick = { if (state.mode != item) onModeChange(item) },
                    text = {
                        Text(
                            text = when (item) {
                                MobileMarketListMode.Featured -> "推荐"
                                MobileMarketListMode.Latest -> "最新"
                            },
                            style = MaterialTheme.typography.titleSmall,
                        )
                    },
                )
            }
        }
        // The refresh indicator shows only for a reload over existing cards; a first load with no
        // cards uses the list's own spinner item. A pull while any load runs is ignored; otherwise
        // it calls onRetry.
        PullToRefreshBox(
            isRefreshing = state.loading && state.items.isNotEmpty(),
            onRefresh = { if (!state.loading && !state.loadingMore) onRetry() },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            // Keying on mode builds a new LazyColumn for each tab, so its remembered scroll
            // position starts at the top after a switch.
            key(state.mode) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Branch order sets precedence: loading with no cards, then an error with no
                    // cards, then no cards, then the cards. Once cards exist, loading shows in the
                    // refresh indicator and errors show in the footer.
                    when {
                        state.loading && state.items.isEmpty() ->
                            item(key = "market-loading", content = ComposableSingletonsMarketListScreen.loadingItem)
                        // Filling 60% of the list's height places the message and retry near the
                        // middle of the visible area.
                        state.errorMessage != null && state.items.isEmpty() -> item(key = "market-error") {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .fillParentMaxHeight(0.6f),
                                contentAlignment = Alignment.Center,
                            ) {
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    Text(
                                        text = state.errorMessage,
                                        color = MaterialTheme.colorScheme.error,
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                    // Retry goes to onRetry, the same callback a pull-to-refresh
                                    // uses.
                                    TextButton(onClick = onRetry, content = ComposableSingletonsMarketListScreen.retryLabel)
                                }
                            }
                        }
                        // Shown only when not loading, with no error and no cards.
                        state.items.isEmpty() -> item(key = "market-empty") {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .fillParentMaxHeight(0.6f),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = "暂无单品",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        }
                        else -> items(items = state.items, key = { it.id }) { card ->
                            MarketListCard(card = card, onClick = { onListingClick(card.id) })
                        }
                    }
                    // The footer follows the cards only when there are cards, so it never shows
                    // alongside the full-area states above.
                    if (state.items.isNotEmpty()) {
                        item(key = "market-footer") {
                            MarketListFooter(state = state, onLoadMore = onLoadMore, onRetry = onRetry)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun MarketListFooter(state: MarketListUiState, onLoadMore: () -> Unit, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Footer precedence: a spinner while the next page loads, then the error with retry, then
        // load more when not done and the cursor is not blank, then the end text. With isDone
        // false and a blank cursor, no branch applies and the footer is empty.
        when {
            state.loadingMore -> CircularProgressIndicator()
            // A failed page load keeps the cards and shows its message here.
            state.errorMessage != null -> {
                Text(state.errorMessage, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = onRetry, content = ComposableSingletonsMarketListScreen.lambda4)
            }
            // A blank cursor hides the button even when more pages remain, so onLoadMore is only
            // called with a cursor to continue from.
            !state.isDone && state.continueCursor.isNotBlank() ->
                TextButton(onClick = onLoadMore, content = ComposableSingletonsMarketListScreen.loadMoreLabel)
            state.isDone -> Text(
                text = "没有更多了",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The padding sits inside clickable, so the touch area includes the vertical padding. The title
 * takes at most two lines.
 */
@Composable
internal fun MarketListCard(card: MobileMarketCard, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = card.title,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium,
        )
        // A blank subtitle is skipped entirely, so no empty line is left under the title.
        if (card.subtitle.isNotBlank()) {
            Text(
                text = card.subtitle,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The price is always shown, in the primary colour. The kind label appears only when not
        // blank, and the seller's space name follows on one line.
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = card.price,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
            if (card.kindLabel.isNotBlank()) {
                Text(
                    text = card.kindLabel,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // The seller name is cut with an ellipsis, so a long name cannot push the row onto a
            // second line.
            Text(
                text = card.sellerSpace.name,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
