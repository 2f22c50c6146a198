/*
 * Renders the bounty list behind the auth gate: two mode tabs above a pull-to-refresh list that
 * shows a spinner on first load, a full-area error or empty text, or the cards with a paging
 * footer. BountyListScreen collects the view model's uiState; tab switches, card taps, load-more
 * and retries all leave through the callbacks.
 */
package top.role.android.feature.bounty

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import top.role.android.core.model.bounty.MobileBountyListMode
import top.role.android.core.model.engage.MobileBountyCard
import top.role.android.ui.auth.AuthStatusContent

/**
 * The list order sets each tab's index: Featured is 0 and Latest is 1.
 */
private val bountyTabs = listOf(
    MobileBountyListMode.Featured,
    MobileBountyListMode.Latest,
)

/**
 * Collects the view model state and passes the list as AuthStatusContent's content. That block
 * also receives the separate auth callbacks. onRetryAuth is given to AuthStatusContent, while
 * onRetry is kept for reloading the list.
 */
@Composable
fun BountyListScreen(
    viewModel: BountyListViewModel,
    authState: AuthState,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit,
    onModeChange: (MobileBountyListMode) -> Unit,
    onBountyClick: (String) -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
) {
    // The lifecycle-aware collector stops collecting while the screen is below the started state,
    // and picks up the latest state again when it returns.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    AuthStatusContent(
        authState = authState,
        onLogin = onLogin,
        onRetry = onRetryAuth,
        onReSignIn = onReSignIn,
    ) {
        BountyListContent(
            state = uiState,
            onModeChange = onModeChange,
            onBountyClick = onBountyClick,
            onLoadMore = onLoadMore,
            onRetry = onRetry,
        )
    }
}

@Composable
private fun BountyListContent(
    state: BountyListUiState,
    onModeChange: (MobileBountyListMode) -> Unit,
    onBountyClick: (String) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The tab index comes from bountyTabs, so Featured selects tab 0 and Latest selects tab 1.
        PrimaryTabRow(
            selectedTabIndex = bountyTabs.indexOf(state.mode),
            containerColor = MaterialTheme.colorScheme.surface,
        ) {
            bountyTabs.forEach { item ->
                Tab(
                    selected = state.mode == item,
                    onClick = { if (state.mode != item) onModeChange(item) },
                    text = {
                        Text(
                            text = when (item) {
                                MobileBountyListMode.Featured -> "推荐"
                                MobileBountyListMode.Latest -> "最新"
                            },
                            style = MaterialTheme.typography.titleSmall,
                        )
                    },
                )
            }
        }
        // A reload over existing items shows the refresh indicator; a first load shows the
        // spinner item instead.
        PullToRefreshBox(
            isRefreshing = state.loading && state.items.isNotEmpty(),
            onRefresh = { if (!state.loading && !state.loadingMore) onRetry() },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            // Keying on mode builds a new LazyColumn for each tab, so switching tabs starts at the
            // top instead of keeping the previous tab's scroll position.
            key(state.mode) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Checked in order: loading with no items shows the spinner, an error with no
                    // items shows the error, and no items otherwise shows the empty text. Anything
                    // else shows the cards, keyed by id, which LazyColumn requires to be unique.
                    // An error while cards exist lands in the footer instead. For example, loading
                    // true with five cards shows the cards plus the pull indicator.
                    when {
                        // Each placeholder fills 60% of the visible height, so its centered
                        // content sits in the upper part of the list area.
                        state.loading && state.items.isEmpty() -> item(key = "bounty-loading") {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .fillParentMaxHeight(0.6f),
                                contentAlignment = Alignment.Center,
                            ) {
                                CircularProgressIndicator(modifier = Modifier.size(28.dp))
                            }
                        }
                        // Retrying here uses onRetry, the same reload that pull-to-refresh
                        // triggers.
                        state.errorMessage != null && state.items.isEmpty() -> item(key = "bounty-error") {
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
                                    TextButton(onClick = onRetry) { Text("点击重试") }
                                }
                            }
                        }
                        // Reached only when loading is false and errorMessage is null, so an empty
                        // result is not confused with a failure.
                        state.items.isEmpty() -> item(key = "bounty-empty") {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .fillParentMaxHeight(0.6f),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = "暂无赏金任务",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        }
                        else -> items(items = state.items, key = { it.id }) { card ->
                            BountyListCard(card = card, onClick = { onBountyClick(card.id) })
                        }
                    }
                    // The footer is added only under real cards. With no items, the placeholder
                    // above already covers loading, error and empty.
                    if (state.items.isNotEmpty()) {
                        item(key = "bounty-footer") {
                            BountyListFooter(state = state, onLoadMore = onLoadMore, onRetry = onRetry)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows at most one footer state, in priority order: loading more, error, load more, done. If the
 * list is not done but the cursor is blank and there is no error, the footer stays empty.
 */
@Composable
private fun BountyListFooter(state: BountyListUiState, onLoadMore: () -> Unit, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        when {
            // While the next page loads, the spinner replaces the load-more button, so the button
            // cannot be tapped twice.
            state.loadingMore -> CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
            // A failed page load keeps the cards and shows its message here.
            state.errorMessage != null -> {
                Text(state.errorMessage, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = onRetry) { Text("重试") }
            }
            // Offering another page needs both conditions. For example, isDone false with cursor
            // "abc" shows the button, while isDone false with a blank cursor shows nothing.
            !state.isDone && state.continueCursor.isNotBlank() -> TextButton(onClick = onLoadMore) {
                Text("加载更多", style = MaterialTheme.typography.labelLarge)
            }
            state.isDone -> Text(
                text = "没有更多了",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * clickable comes before padding, so the tap area includes the vertical padding. Only the id
 * leaves through onClick.
 */
@Composable
internal fun BountyListCard(card: MobileBountyCard, onClick: () -> Unit) {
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
        // Blank description, reward and deadline texts are left out entirely rather than shown as
        // empty rows.
        if (card.description.isNotBlank()) {
            Text(
                text = card.description,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The kind label always shows, even when reward and deadline are blank.
            Text(
                text = bountyKindLabel(card.kind),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
            )
            if (card.reward.isNotBlank()) {
                Text(
                    text = card.reward,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            if (card.deadlineLabel.isNotBlank()) {
                Text(
                    text = card.deadlineLabel,
                    color = if (card.expired) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
