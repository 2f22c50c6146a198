/*
 * The rows of the discover home and its lists: a section header with a "more" action, and one
 * card each for a space, a topic and a published content. Every card is a plain clickable column
 * with a title, an optional description and a line of labels, and reports a tap through onClick.
 */
package top.role.android.feature.discover.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.role.android.core.model.content.MobileContentCard
import top.role.android.core.model.space.MobileSpaceCard
import top.role.android.core.model.topic.MobileTopicCard

/**
 * A section title with a "更多" button at the far end that calls onMoreClick.
 */
@Composable
fun DiscoverSectionHeader(
    text: String,
    onMoreClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        TextButton(onClick = onMoreClick) { Text("更多") }
    }
}

/**
 * The space card shows the name and description, then the space's number and tags as labels.
 */
@Composable
fun EntityCard(
    card: MobileSpaceCard,
    onClick: () -> Unit,
) {
    // The number is shown whole and first, followed by at most three tags. For example, number
    // 12.0 with five tags gives "No.12" and the first three tags, and a null number leaves only
    // the tags.
    DiscoverCard(
        title = card.name,
        description = card.description,
        labels = listOfNotNull(card.number?.let { "No.${it.toLong()}" }) + card.tags.take(3),
        onClick = onClick,
    )
}

@Composable
fun TopicCard(
    topic: MobileTopicCard,
    onClick: () -> Unit,
) {
    // The labels are the space name, the item count truncated to an integer (3.0 gives "3 篇"), and
    // "会员可见" only when the topic cannot be opened.
    DiscoverCard(
        title = topic.title,
        description = topic.description,
        labels = listOfNotNull(
            topic.space.name,
            "${topic.itemCount.toInt()} 篇",
            if (topic.canOpen) null else "会员可见",
        ),
        onClick = onClick,
    )
}

@Composable
fun ContentCard(
    card: MobileContentCard,
    onClick: () -> Unit,
) {
    // Only the types "doc" and "slide" get a type label. Any other type is dropped by
    // listOfNotNull, and so is the member label when canOpen is true.
    DiscoverCard(
        title = card.title,
        description = card.description,
        labels = listOfNotNull(
            when (card.type) {
                "doc" -> "文档"
                "slide" -> "演示文稿"
                else -> null
            },
            card.space.name,
            if (card.canOpen) null else "会员可见",
        ),
        onClick = onClick,
    )
}

/**
 * Shared by the three cards: the title always shows, while the description and the label row
 * appear only when they have content.
 */
@Composable
private fun DiscoverCard(
    title: String,
    description: String,
    labels: List<String>,
    onClick: () -> Unit,
) {
    // clickable comes before the padding, so the 8dp above and below the text is part of the tap
    // area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Long titles are cut to two lines, and descriptions to three.
        Text(
            text = title,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium,
        )
        if (description.isNotBlank()) {
            Text(
                text = description,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (labels.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                labels.forEach { label ->
                    Text(
                        text = label,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
}
