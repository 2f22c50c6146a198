/*
 * Builds the day home screen as one scrolling list: a heading, two action tiles, a diary summary
 * for the selected day, an optional month calendar, recent notes and a library button. State comes
 * from a DayHomeViewModel scoped to localRoomId. The screen reads its uiState and sends day
 * changes back through selectDay, while all navigation leaves through the callback parameters.
 * Whether the calendar is open is held only here and survives recreation through rememberSaveable.
 * The shown month is derived from the selected day, so changing months means selecting a day in
 * the new month.
 */
package top.role.android.feature.day

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import java.time.LocalDate
import java.time.YearMonth
import top.role.android.core.database.note.repository.LocalNoteRepository
import top.role.android.core.model.note.DayKey
import top.role.android.core.model.note.media.NoteMediaCodec
import top.role.android.core.preferences.WeekStart
import top.role.android.feature.day.components.DayCalendar
import top.role.android.feature.day.components.DayDiaryOverviewSection
import top.role.android.feature.day.components.RecentNoteRow

@Composable
fun DayScreen(
    localRoomId: String,
    localNoteRepository: LocalNoteRepository,
    weekStart: WeekStart,
    onOpenDayNote: (String) -> Unit,
    onOpenNote: (String) -> Unit,
    onCreateMaterial: () -> Unit,
    onOpenLibrary: () -> Unit,
) {
    // The key includes localRoomId so each room gets its own model instance; the factory is used
    // only when no model exists yet under that key, so a fixed key would keep serving the first
    // room's model after the room changes.
    val model: DayHomeViewModel = viewModel(
        key = "day-home:$localRoomId",
        factory = DayHomeViewModelFactory(localRoomId, localNoteRepository),
    )
    // Collection pauses while the lifecycle is below STARTED, so the list stops recomposing from
    // model updates in the background.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val showCalendar = rememberSaveable { mutableStateOf(false) }
    // Recomputed on every recomposition; the same key drives the diary tile's target and the
    // calendar's today highlight.
    val today = DayKey.today()
    // selectedDayKey must be an ISO local date that LocalDate.parse accepts, otherwise composition
    // throws. For example, a key for the 15th of March yields March of that year.
    val month = YearMonth.from(LocalDate.parse(uiState.selectedDayKey))

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 12.dp, bottom = 20.dp),
    ) {
        item {
            Text(
                text = "雾音",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 38.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // This tile always opens today's day note, even when the calendar has another day
                // selected.
                DayActionTile(
                    title = "日记",
                    subtitle = "天天记录",
                    icon = Icons.Outlined.Edit,
                    modifier = Modifier.weight(1f),
                    onClick = { onOpenDayNote(today) },
                )
                DayActionTile(
                    title = "素材",
                    subtitle = "随时创作",
                    icon = Icons.Outlined.Image,
                    modifier = Modifier.weight(1f),
                    onClick = onCreateMaterial,
                )
            }
        }
        item {
            // The summary only learns whether a diary exists; opening does nothing when
            // selectedDayDiary is null, and writing targets the selected day rather than today.
            DayDiaryOverviewSection(
                selectedDayKey = uiState.selectedDayKey,
                hasDiary = uiState.selectedDayDiary != null,
                expanded = showCalendar.value,
                onToggleCalendar = { showCalendar.value = !showCalendar.value },
                onRead = { uiState.selectedDayDiary?.let { diary -> onOpenNote(diary.localNoteId) } },
                onCreate = { onOpenDayNote(uiState.selectedDayKey) },
            )
        }
        // The calendar is added as a list item only while expanded, so collapsing it removes it
        // from the list entirely.
        if (showCalendar.value) {
            item {
                // Previous and next select the first day of the adjacent month, and month then
                // follows from the new selection. For example, if the 31st of January is selected,
                // next selects February 1, and month becomes February.
                DayCalendar(
                    month = month,
                    selectedDayKey = uiState.selectedDayKey,
                    dottedDayKeys = uiState.dottedDayKeys,
                    todayKey = today,
                    weekStart = weekStart,
                    onPrevious = { model.selectDay(month.minusMonths(1).atDay(1).toString()) },
                    onNext = { model.selectDay(month.plusMonths(1).atDay(1).toString()) },
                    onSelectDay = model::selectDay,
                )
            }
        }
        item {
            Text(
                text = "近期笔记",
                modifier = Modifier.padding(start = 6.dp, top = 24.dp, bottom = 8.dp),
                fontWeight = FontWeight.SemiBold,
            )
        }
        // With no recent notes, a single placeholder line takes the place of the rows.
        if (uiState.recentNotes.isEmpty()) {
            item {
                Text(
                    text = "最近笔记会显示在这里。",
                    modifier = Modifier.padding(start = 6.dp, top = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            // Rows are keyed by localNoteId so they keep their state when the list reorders;
            // LazyColumn requires keys to be unique, and a duplicate id throws.
            items(
                count = uiState.recentNotes.size,
                key = { index -> uiState.recentNotes[index].localNoteId },
            ) { index ->
                val note = uiState.recentNotes[index]
                // Any failure while reading mediaJson is shown as zero images instead of breaking
                // the whole list.
                val images = runCatching { NoteMediaCodec.imageCount(note.mediaJson) }.getOrDefault(0)
                RecentNoteRow(note = note, imageCount = images, onClick = { onOpenNote(note.localNoteId) })
            }
        }
        // The library button always closes the list, after either the placeholder or the note
        // rows.
        item {
            OutlinedButton(
                onClick = onOpenLibrary,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp, bottom = 20.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.primary,
                ),
            ) {
                Text("本地日记已按当前日期展示，云备份可在“我的”里切换")
            }
        }
    }
}

/**
 * Lays out a tappable card with an icon beside a title and a one-line subtitle. The caller's
 * modifier comes first, so the weight it carries sizes the card, and clickable then covers the
 * whole surface. The Row inside fills that width and is at least 76dp tall, so tiles sharing a row
 * line up even with short text.
 */
@Composable
private fun DayActionTile(
    title: String,
    subtitle: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 76.dp)
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no content description, accessibility services skip the icon, and the title
            // text beside it labels the tile.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                // The subtitle is cut to one line with an ellipsis so a long subtitle cannot make
                // one tile taller than its neighbour.
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
