/*
 * Renders the space detail page from an EntityDetailUiState, picking exactly one of four views: a
 * spinner, an error message, an empty notice, or a scrolling list. The list shows a header, an
 * optional announcement, and two content sections built by filtering the same contents list by
 * type. Clicks are passed up through callbacks, so the screen holds no state of its own.
 */
package top.role.android.feature.entity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.role.android.core.model.entity.EntityPublishedItem
import top.role.android.feature.entity.components.EntityAnnouncementCard
import top.role.android.feature.entity.components.EntityContentCard
import top.role.android.feature.entity.components.EntityHeader

@Composable
fun EntityDetailScreen(
    state: EntityDetailUiState,
    onContentClick: (EntityPublishedItem) -> Unit = {},
    onMembershipClick: (String) -> Unit = {},
    onServiceClick: (String) -> Unit = {},
) {
    // The order of branches sets priority: loading wins over an error, and an error wins over
    // missing data. So a stale errorMessage stays hidden while isLoading is true.
    when {
        state.isLoading -> EntityDetailLoading()
        state.errorMessage != null -> EntityDetailError(state.errorMessage)
        state.detail?.entity == null -> EntityDetailEmpty()
        else -> {
            val detail = state.detail
            val entity = detail.entity
            // Contents whose type is not "collection", "doc" or "slide" fall into neither list and
            // are not shown.
            val topicCollections = detail.contents.filter { it.type == "collection" }
            val readingContents = detail.contents.filter { it.type == "doc" || it.type == "slide" }
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item(key = "entity-header") {
                    EntityHeader(
                        entity,
                        onMembershipClick = { onMembershipClick(entity.id) },
                        onServiceClick = { onServiceClick(entity.id) },
                    )
                }
                // The card is skipped when it has nothing to show; for example, no blocks and md
                // of "  " hides it.
                detail.announcement
                    ?.takeIf { it.blocks.isNotEmpty() || it.md.isNotBlank() }
                    ?.let { announcement ->
                        item(key = "announcement") {
                            EntityAnnouncementCard(announcement, Modifier.padding(top = 12.dp))
                        }
                    }
                // The section label and its cards appear together, so an empty section leaves no
                // stray heading.
                if (topicCollections.isNotEmpty()) {
                    item(key = "topic-header") {
                        Text("主题", modifier = Modifier.padding(top = 18.dp, bottom = 6.dp), style = MaterialTheme.typography.labelLarge)
                    }
                    // The prefix keeps these keys apart from the reading section and the fixed
                    // header keys. For example, publishId "p1" with id "42" gives "topic:p1:42".
                    // LazyColumn rejects duplicate keys, so each publishId and id pair must be
                    // unique within this list.
                    items(topicCollections, key = { "topic:${it.publishId}:${it.id}" }) { item ->
                        EntityContentCard(item, { onContentClick(item) })
                    }
                }
                if (readingContents.isNotEmpty()) {
                    item(key = "content-header") {
                        Text("空间内容", modifier = Modifier.padding(top = 18.dp, bottom = 6.dp), style = MaterialTheme.typography.labelLarge)
                    }
                    items(readingContents, key = { "content:${it.publishId}:${it.id}" }) { item ->
                        EntityContentCard(item, { onContentClick(item) })
                    }
                    // This spacer sits inside the reading-content branch, so it is added only when
                    // that section has items.
                    item(key = "bottom-safe-area") {
                        androidx.compose.foundation.layout.Spacer(Modifier.height(96.dp))
                    }
                }
            }
        }
    }
}

@Composable
private fun EntityDetailLoading() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { CircularProgressIndicator() }
}

@Composable
private fun EntityDetailError(message: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The title is fixed; the message below it comes directly from the state's errorMessage.
        Text("空间加载失败", style = MaterialTheme.typography.titleMedium)
        Text(message, modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun EntityDetailEmpty() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { Text("空间不存在或不可访问", color = MaterialTheme.colorScheme.onSurfaceVariant) }
}
