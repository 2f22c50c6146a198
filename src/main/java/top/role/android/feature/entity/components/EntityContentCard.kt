/*
 * One published item of a space: its title, summary and a line with the type label, the topic it
 * belongs to, a lock note and the time label. A tap is reported through onClick.
 */
package top.role.android.feature.entity.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.role.android.core.model.entity.EntityPublishedItem

/**
 * Only onClick leaves the card; it keeps no state of its own, so the caller decides what a tap
 * opens.
 */
@Composable
fun EntityContentCard(
    item: EntityPublishedItem,
    onClick: () -> Unit,
) {
    // clickable comes before padding in the chain, so the 8dp above and below the texts also takes
    // taps. A tap anywhere in the column calls onClick.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The title is always drawn, even when blank, and is cut to two lines with an ellipsis.
        Text(
            text = item.title,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium,
        )
        // A blank summary leaves no line and no gap. A longer one stops at three lines.
        if (item.summary.isNotBlank()) {
            Text(
                text = item.summary,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Up to four labels are built in a fixed order, and listOfNotNull drops each null. For
            // example, a non-blank type label, a null topic, canOpen false and a blank time label
            // give two texts: the type label, then the lock note.
            listOfNotNull(
                item.typeLabel.takeIf { it.isNotBlank() },
                item.topicTitle?.takeIf { it.isNotBlank() },
                if (item.canOpen) null else "会员可见",
                item.timeLabel.takeIf { it.isNotBlank() },
            ).forEach { label ->
                Text(
                    text = label,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
