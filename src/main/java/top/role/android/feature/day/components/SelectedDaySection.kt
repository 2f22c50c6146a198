/*
 * Renders a card for one selected day: a date heading, then the day's diary block, then a block of
 * its other dated notes. SelectedDaySection parses the day key and hands its callbacks down to the
 * two private sections. Both sections open existing notes through onOpenNote with the note's
 * localNoteId. Creating a note goes through callbacks that take no arguments, so the caller must
 * already know which day is selected.
 */
package top.role.android.feature.day.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.role.android.core.database.note.entity.LocalNoteEntity
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@Composable
fun SelectedDaySection(
    selectedDayKey: String,
    diary: LocalNoteEntity?,
    datedNotes: List<LocalNoteEntity>,
    onOpenDayNote: () -> Unit,
    onCreateDatedNote: () -> Unit,
    onOpenNote: (String) -> Unit
) {
    // selectedDayKey must be an ISO-8601 local date (yyyy-MM-dd); LocalDate.parse throws
    // DateTimeParseException on any other text, which would fail this composition.
    val date = LocalDate.parse(selectedDayKey)
    // Single M and d mean no zero padding, and the non-letter characters pass through as literal
    // text, so month 3, day 5 formats as 3月5日; the formatter is rebuilt on every recomposition.
    val formatter = DateTimeFormatter.ofPattern("M月d日")
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        tonalElevation = 1.dp
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = date.format(formatter),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            DayDiarySection(
                diary = diary,
                onOpenDayNote = onOpenDayNote,
                onOpenNote = onOpenNote
            )
            DayDatedNotesSection(
                datedNotes = datedNotes,
                onCreateDatedNote = onCreateDatedNote,
                onOpenNote = onOpenNote
            )
        }
    }
}

@Composable
private fun DayDiarySection(
    diary: LocalNoteEntity?,
    onOpenDayNote: () -> Unit,
    onOpenNote: (String) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "日记",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // A null diary means the day has none yet. Writing one goes through onOpenDayNote, which
        // takes no key, while an existing diary opens by its localNoteId.
        if (diary == null) {
            Text(
                text = "这一天还没有日记",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The button only appears in the null branch, so once a diary exists this callback
            // cannot be reached from here.
            Button(onClick = onOpenDayNote, modifier = Modifier.fillMaxWidth()) {
                Text("写日记")
            }
        } else {
            DayNoteRow(
                note = diary,
                onClick = { onOpenNote(diary.localNoteId) }
            )
        }
    }
}

@Composable
private fun DayDatedNotesSection(
    datedNotes: List<LocalNoteEntity>,
    onCreateDatedNote: () -> Unit,
    onOpenNote: (String) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "记录",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // An empty list swaps the rows for a placeholder line, but the create button below still
        // shows.
        if (datedNotes.isEmpty()) {
            Text(
                text = "这一天还没有其他记录",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            // Rows are composed eagerly inside a plain Column in the order the caller supplies;
            // each click captures its own note so the right id is opened.
            datedNotes.forEach { note ->
                DayNoteRow(
                    note = note,
                    onClick = { onOpenNote(note.localNoteId) }
                )
            }
        }
        // Placed outside the empty check, so a new dated note can be created whether or not the
        // day already has some.
        OutlinedButton(
            onClick = onCreateDatedNote,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("新建记录")
        }
    }
}
