/*
 * Renders the discover tab by collecting the view model's UI state and, inside the auth gate's
 * content block, showing exactly one of an offline, loading, error, content or empty view. A
 * fixed-priority when makes the choice: connectivity is checked first, then loading, then error,
 * and the page is shown only when none of those apply. The content view turns a MobileDiscoverPage
 * into one lazy list of titled sections, removes repeated spaces across the three space sections
 * and gives every row a stable key. Click and "more" callbacks pass straight through from the
 * caller to rows and headers, and all of them default to no-ops.
 */
package top.role.android.feature.discover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import top.role.android.core.auth.AuthState
import top.role.android.core.model.content.MobileContentCard
import top.role.android.core.model.discover.MobileDiscoverPage
import top.role.android.core.model.space.MobileSpaceCard
import top.role.android.core.model.space.SpaceListMode
import top.role.android.core.model.topic.MobileTopicCard
import top.role.android.feature.discover.components.DiscoverSectionHeader
import top.role.android.ui.auth.AuthStatusContent

@Composable
fun DiscoverScreen(
    viewModel: DiscoverViewModel,
    authState: AuthState,
    remoteOnline: Boolean,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit,
    onEntityClick: (MobileSpaceCard) -> Unit = {},
    onTopicClick: (MobileTopicCard) -> Unit = {},
    onDocClick: (MobileContentCard) -> Unit = {},
    onMoreEntities: (SpaceListMode) -> Unit = {},
    onMoreTopics: () -> Unit = {},
    onMoreContent: () -> Unit = {}
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen keeps the last state while in the background and picks up new values on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // The trailing block is passed to AuthStatusContent along with authState and the three auth
    // callbacks, and every discover view below lives only inside that block.
    AuthStatusContent(
        authState = authState,
        onLogin = onLogin,
        onRetry = onRetryAuth,
        onReSignIn = onReSignIn
    ) {
        // These are copied into locals because uiState is a delegated property, and Kotlin cannot
        // smart-cast through one, so the null checks in the when branches would not narrow them.
        val page = uiState.page
        val errorMessage = uiState.errorMessage
        when {
            // Offline comes first, so a page or error already held in uiState stays hidden
            // whenever remoteOnline is false, even during a load.
            !remoteOnline -> {
                DiscoverOffline()
            }

            // Loading outranks both error and page, so a stale page from an earlier load is
            // replaced by the spinner while isLoading is true.
            uiState.isLoading -> {
                DiscoverLoading()
            }

            // An error message hides a page that is also present.
            errorMessage != null -> {
                DiscoverError(errorMessage = errorMessage)
            }

            page != null -> {
                DiscoverContent(
                    page = page,
                    onEntityClick = onEntityClick,
                    onTopicClick = onTopicClick,
                    onDocClick = onDocClick,
                    onMoreEntities = onMoreEntities,
                    onMoreTopics = onMoreTopics,
                    onMoreContent = onMoreContent
                )
            }

            else -> {
                // Reached only when the remote is online, nothing is loading, there is no error
                // and page is null.
                DiscoverEmpty()
            }
        }
    }
}

@Composable
private fun DiscoverOffline() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("当前处于离线状态", style = MaterialTheme.typography.titleMedium)
        Text(
            text = "连接网络后即可继续浏览发现内容。",
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun DiscoverContent(
    page: MobileDiscoverPage,
    onEntityClick: (MobileSpaceCard) -> Unit,
    onTopicClick: (MobileTopicCard) -> Unit,
    onDocClick: (MobileContentCard) -> Unit,
    onMoreEntities: (SpaceListMode) -> Unit,
    onMoreTopics: () -> Unit,
    onMoreContent: () -> Unit
) {
    val featured = page.featuredSpaces
    // Following and latest sections skip spaces already listed in an earlier section.
    val featuredIds = featured.asSequence().map { card -> card.id }.toSet()
    val following = page.followingSpaces.filter { card -> card.id !in featuredIds }
    // This is built from the already filtered list, so it holds no featured ids, and the latest
    // filter below still checks both sets.
    val followingIds = following.asSequence().map { card -> card.id }.toSet()
    val latest = page.latestSpaces.filter { card ->
        card.id !in featuredIds && card.id !in followingIds
    }
    // Topics and contents are not deduplicated and appear in the order the page gives them.
    val topics = page.topics
    val contents = page.contents

    // Sections always appear in the order featured, following, latest, topics, contents. A section
    // with no cards drops both its header and its rows.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        if (featured.isNotEmpty()) {
            item(key = "featured-header") {
                DiscoverSectionHeader(
                    text = "推荐",
                    onMoreClick = { onMoreEntities(SpaceListMode.Featured) }
                )
            }
            items(
                count = featured.size,
                key = { "featured:${featured[it].id}" }
            ) { index ->
                SpaceCardItem(card = featured[index], onClick = onEntityClick)
            }
        }

        if (following.isNotEmpty()) {
            item(key = "following-header") {
                DiscoverSectionHeader(
                    text = "我关注的",
                    onMoreClick = { onMoreEntities(SpaceListMode.Following) }
                )
            }
            items(
                count = following.size,
                key = { "following:${following[it].id}" }
            ) { index ->
                SpaceCardItem(card = following[index], onClick = onEntityClick)
            }
        }

        if (latest.isNotEmpty()) {
            item(key = "latest-header") {
                DiscoverSectionHeader(
                    text = "最新空间",
                    onMoreClick = { onMoreEntities(SpaceListMode.Latest) }
                )
            }
            items(
                count = latest.size,
                key = { "latest:${latest[it].id}" }
            ) { index ->
                SpaceCardItem(card = latest[index], onClick = onEntityClick)
            }
        }

        if (topics.isNotEmpty()) {
            item(key = "topics-header") {
                DiscoverSectionHeader(text = "话题", onMoreClick = onMoreTopics)
            }
            items(
                count = topics.size,
                key = { "topic:${topics[it].publishId}:${topics[it].id}" }
            ) { index ->
                TopicCardItem(card = topics[index], onClick = onTopicClick)
            }
        }

        if (contents.isNotEmpty()) {
            item(key = "docs-header") {
                DiscoverSectionHeader(text = "最新内容", onMoreClick = onMoreContent)
            }
            items(
                count = contents.size,
                key = { "content:${contents[it].type}:${contents[it].publishId}:${contents[it].id}" }
            ) { index ->
                ContentCardItem(card = contents[index], onClick = onDocClick)
            }
        }
        // This item is added even when every section is empty, so the list always ends with 80dp
        // of blank space after the last row.
        item(key = "bottom-space") {
            Spacer(modifier = Modifier.height(80.dp))
        }
    }
}

@Composable
private fun DiscoverLoading() {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The indicator has no progress value, so it spins indefinitely until uiState stops
        // loading.
        CircularProgressIndicator()
    }
}

@Composable
private fun DiscoverError(errorMessage: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The fixed title sits above the view model's message, which is shown verbatim in a muted
        // color.
        Text("发现内容加载失败", style = MaterialTheme.typography.titleMedium)
        Text(
            text = errorMessage,
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun DiscoverEmpty() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Shown only by the else branch above, when no page exists and no other state applies.
        Text("暂无发现内容", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
