/*
 * Renders a topic from TopicDetailUiState: a spinner, an error, or a list with the topic header
 * (its space opens the entity, a member-locked topic offers membership) and the topic's docs.
 * Clicks go up through callbacks; the screen keeps no state of its own.
 */
package top.role.android.feature.topic

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.role.android.core.model.topic.TopicDocItem

/**
 * Only the topic detail comes from state; every navigation goes out through a callback without
 * arguments, except onOpenDoc, which gets the clicked doc.
 */
@Composable
fun TopicDetailScreen(
    state: TopicDetailUiState,
    onOpenEntity: () -> Unit,
    onOpenDoc: (TopicDocItem) -> Unit,
    onOpenMembership: () -> Unit,
) {
    val detail = state.detail
    // when takes the first match. The full-screen spinner appears only while loading with no
    // detail yet; a reload over existing detail keeps the content on screen.
    when {
        state.isLoading && detail == null -> Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) { CircularProgressIndicator() }

        // Covers a null detail or a null topic once not loading, including a successful response
        // without a topic. errorMessage is preferred over the fallback text.
        detail?.topic == null -> Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("话题加载失败", style = MaterialTheme.typography.titleMedium)
            Text(
                state.errorMessage ?: "话题不存在或不可访问",
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        else -> {
            // Reaching this branch means both detail and its topic are non-null.
            val topic = detail.topic
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Fixed string keys keep the header stable. Doc keys get a "doc:" prefix, so a doc
                // id cannot clash with the header keys.
                item(key = "topic-header") {
                    Column(
                        modifier = Modifier.padding(top = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(topic.title, style = MaterialTheme.typography.headlineSmall)
                        if (topic.summary.isNotBlank()) {
                            Text(topic.summary, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The space button appears only when the detail has a space, and
                            // onOpenEntity receives no arguments.
                            detail.space?.let { space ->
                                TextButton(onClick = onOpenEntity) { Text(space.name) }
                            }
                            // itemCount is shown through toLong(), so 8.0 reads as 8 items. takeIf
                            // drops the text entirely when both itemCount and timeLabel are null,
                            // instead of drawing an empty label.
                            listOfNotNull(
                                topic.itemCount?.let { "${it.toLong()} 篇" },
                                topic.timeLabel,
                            ).takeIf { it.isNotEmpty() }?.let {
                                Text(it.joinToString(" · "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                        // Membership is offered only when the topic cannot open and lockReason is
                        // exactly "member_required". Any other lock reason shows no action.
                        if (!topic.canOpen && topic.lockReason == "member_required") {
                            OutlinedButton(onClick = onOpenMembership) { Text("开通会员") }
                        }
                        // With content already loaded, errorMessage also shows inside the header,
                        // so a later failure is visible without replacing the topic.
                        state.errorMessage?.let {
                            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                        }
                    }
                }
                // A topic with no docs gets a single empty-state item in place of the docs header
                // and cards.
                if (detail.docs.isNotEmpty()) {
                    item(key = "docs-header", content = ComposableSingletonsTopicDetailScreenKt.contentHeader)
                    items(detail.docs, key = { "doc:${it.id}" }) { doc ->
                        TopicDocCard(doc = doc, onClick = { onOpenDoc(doc) })
                    }
                } else {
                    item(key = "docs-empty") {
                        Text(
                            "暂无内容",
                            modifier = Modifier.padding(vertical = 24.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The whole card is clickable even for a doc that cannot open; being locked only changes its label
 * and color.
 */
@Composable
private fun TopicDocCard(doc: TopicDocItem, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(doc.title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (doc.summary.isNotBlank()) {
                Text(
                    doc.summary,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The footer joins timeLabel with a members-only marker when canOpen is false, and
            // turns primary colored in that case. An open doc without a timeLabel still draws an
            // empty text.
            Text(
                listOfNotNull(doc.timeLabel, if (doc.canOpen) null else "会员可读").joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = if (doc.canOpen) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary,
            )
        }
    }
}
