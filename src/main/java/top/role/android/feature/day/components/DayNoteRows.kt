/*
 * List rows for local notes on the day home: DayNoteRow shows a note's title and the start of its
 * text; RecentNoteRow adds the note's day and how many images it carries.
 */
package top.role.android.feature.day.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.role.android.core.database.note.entity.LocalNoteEntity

/**
 * A compact row with only the title and the text preview, and no outer spacing of its own.
 */
@Composable
fun DayNoteRow(
    note: LocalNoteEntity,
    onClick: () -> Unit,
) {
    // The whole surface is clickable, including its 12dp inner padding.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = MaterialTheme.shapes.medium,
        tonalElevation = 1.dp,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            NoteRowText(note)
        }
    }
}

@Composable
fun RecentNoteRow(
    note: LocalNoteEntity,
    imageCount: Int,
    onClick: () -> Unit,
) {
    // The vertical padding is applied before clickable, so the 4dp gap around each row is not part
    // of its tap area.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(onClick = onClick),
        shape = MaterialTheme.shapes.medium,
        tonalElevation = 1.dp,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Shares the title and preview with DayNoteRow, and adds the day and the image count
            // below them.
            NoteRowText(note)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A note with no dayKey shows no day.
                note.dayKey?.let { dayKey ->
                    Text(
                        text = dayKey,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // A count of zero or less shows nothing.
                if (imageCount > 0) {
                    Text(
                        text = "${imageCount}张图片",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * Emits its texts straight into the caller's Column, so the caller's spacing applies between them.
 */
@Composable
private fun NoteRowText(note: LocalNoteEntity) {
    // A blank title is shown as "无标题", and the title is cut to one line.
    Text(
        text = note.title.ifBlank { "无标题" },
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
    // A blank body adds no preview line; otherwise the text is cut to two lines.
    if (note.text.isNotBlank()) {
        Text(
            text = note.text,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
