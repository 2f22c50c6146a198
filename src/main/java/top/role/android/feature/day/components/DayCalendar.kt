/*
 * Month calendar for the day home: a header with the month and previous/next arrows, a row of
 * weekday labels ordered by the week start, and a grid of day cells. The selected day is filled,
 * today is outlined, and days that hold notes carry a dot. Tapping a day passes its key back.
 */
package top.role.android.feature.day.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.YearMonth
import top.role.android.core.model.note.DayKey
import top.role.android.core.preferences.WeekStart

/**
 * Draws one month from the given YearMonth and holds no state. The arrows only report a tap, so
 * the caller must pass the new month and the selected key back in.
 */
@Composable
fun DayCalendar(
    month: YearMonth,
    selectedDayKey: String,
    dottedDayKeys: Set<String>,
    todayKey: String,
    weekStart: WeekStart,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onSelectDay: (String) -> Unit,
) {
    // The label order must match the leading-cell count below, which uses the same weekStart test.
    val weekdayLabels = if (weekStart == WeekStart.Sunday) {
        listOf("日", "一", "二", "三", "四", "五", "六")
    } else {
        listOf("一", "二", "三", "四", "五", "六", "日")
    }
    // dayOfWeek.value runs 1 (Monday) to 7 (Sunday); the offset is how many empty cells precede
    // the first day of the month.
    val firstDayValue = month.atDay(1).dayOfWeek.value
    // Example: a month starting on Wednesday (value 3) gets 3 % 7 = 3 empty cells with a Sunday
    // start and 3 - 1 = 2 with a Monday start. A month starting on Sunday (value 7) gets 0 and 6.
    val leading = if (weekStart == WeekStart.Sunday) firstDayValue % 7 else firstDayValue - 1
    // Null entries are the empty cells, followed by one Int per day; a 30-day month with 6 leading
    // cells has 36 entries.
    val cells: List<Int?> = List(leading) { null } + (1..month.lengthOfMonth()).toList()

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        tonalElevation = 1.dp,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // In the header row the arrows sit at each end, and the month title takes the
            // remaining width, centered.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onPrevious) {
                    Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "上个月")
                }
                Text(
                    text = "${month.year}年${month.monthValue}月",
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                IconButton(onClick = onNext) {
                    Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "下个月")
                }
            }
            Row(modifier = Modifier.fillMaxWidth()) {
                weekdayLabels.forEach { label ->
                    Text(
                        text = label,
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // chunked(7) leaves the last week shorter when the count is not a multiple of seven;
            // the 36 entries above make five full weeks and a week of one.
            cells.chunked(7).forEach { week ->
                Row(modifier = Modifier.fillMaxWidth()) {
                    week.forEach { day ->
                        Box(modifier = Modifier.weight(1f).aspectRatio(1f), contentAlignment = Alignment.Center) {
                            // Empty cells still take their weighted square box, which keeps the
                            // columns aligned.
                            if (day != null) {
                                // Keys are formatted by DayKey and compared as plain strings, so
                                // selectedDayKey, todayKey and dottedDayKeys must use the same
                                // format or nothing will match.
                                val dayKey = DayKey.format(month.atDay(day))
                                // A day can be both selected and today; in that case DayCell draws
                                // only the fill.
                                DayCell(
                                    day = day,
                                    selected = dayKey == selectedDayKey,
                                    today = dayKey == todayKey,
                                    dotted = dayKey in dottedDayKeys,
                                    onClick = { onSelectDay(dayKey) },
                                )
                            }
                        }
                    }
                    // The last week is padded so its cells keep the same width as full weeks.
                    repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

/**
 * One day: a circle that is filled when selected and outlined when today but not selected, with
 * the number and a small dot below it.
 */
@Composable
private fun DayCell(
    day: Int,
    selected: Boolean,
    today: Boolean,
    dotted: Boolean,
    onClick: () -> Unit,
) {
    val background = if (selected) MaterialTheme.colorScheme.primary else Color.Transparent
    val textColor = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    // The outer 2dp padding comes before the background, border and clickable, so the circle and
    // its tap area sit inside it. The inner 4dp padding keeps the content away from the circle's
    // edge.
    Column(
        modifier = Modifier
            .padding(2.dp)
            .background(background, CircleShape)
            .then(if (today && !selected) Modifier.border(1.dp, MaterialTheme.colorScheme.primary, CircleShape) else Modifier)
            .clickable(onClick = onClick)
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(text = day.toString(), color = textColor, style = MaterialTheme.typography.bodyMedium)
        // The dot box always takes its 4dp, transparent when not dotted, so the numbers line up
        // across cells. On a selected day it uses the on-primary color so it stays visible on the
        // fill.
        Box(
            modifier = Modifier
                .size(4.dp)
                .background(
                    if (dotted) (if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary) else Color.Transparent,
                    CircleShape,
                ),
        )
    }
}
