/*
 * Renders a one-row day header showing the selected date, a calendar expand/collapse toggle, a
 * recorded/not-recorded status dot and a read-or-create action. Whether the calendar is expanded
 * and whether a diary exists both come from the caller, and the only local state is the dialog
 * flag. Tapping the left part of the row goes straight to onToggleCalendar. The right icon calls
 * onRead when a diary exists; otherwise it opens a confirmation dialog whose confirm button closes
 * it and then calls onCreate.
 */
package top.role.android.feature.day.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Book
import androidx.compose.material.icons.outlined.Today
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Expandable diary header with a confirmation dialog before creating a diary.
 */
@Composable
fun DayDiaryOverviewSection(
    selectedDayKey: String,
    hasDiary: Boolean,
    expanded: Boolean,
    onToggleCalendar: () -> Unit,
    onRead: () -> Unit,
    onCreate: () -> Unit,
) {
    // rememberSaveable keeps an open dialog open across configuration changes such as rotation,
    // since the flag is saved with the instance state.
    var showDialog by rememberSaveable { mutableStateOf(false) }
    // selectedDayKey must be in ISO yyyy-MM-dd form because LocalDate.parse uses the ISO local
    // date format; anything else throws during composition. The pattern has no zero padding, so
    // month 3, day 5 renders as 3月5日.
    val dateLabel = LocalDate.parse(selectedDayKey).format(DateTimeFormatter.ofPattern("M月d日"))
    val dotColor = if (hasDiary) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.outline
    }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp, bottom = 10.dp),
        shape = MaterialTheme.shapes.large,
        tonalElevation = 1.dp,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this inner row all width the trailing IconButton does not use, so
            // the date, arrow and status text form one tap target for onToggleCalendar.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onToggleCalendar)
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Today,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Text(
                    text = dateLabel,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
                // The arrow points up while expanded, showing that a tap collapses. Its
                // contentDescription is the only accessible label for the toggle, since the
                // calendar icon has none.
                Icon(
                    imageVector = if (expanded) {
                        Icons.Filled.KeyboardArrowUp
                    } else {
                        Icons.Filled.KeyboardArrowDown
                    },
                    contentDescription = if (expanded) "收起月历" else "展开月历",
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The weighted Spacer pushes the status dot and label to the right end of the
                // clickable row, away from the date.
                Spacer(Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .size(7.dp)
                        .background(dotColor, CircleShape),
                )
                Text(
                    text = if (hasDiary) "当日已记录" else "当日未记录",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            // The action is picked on each recomposition. With a diary, onRead is passed through
            // unchanged. Without one, the lambda only sets showDialog, so onCreate is reached
            // solely through the dialog's confirm button.
            val onIconClick: () -> Unit = if (hasDiary) {
                onRead
            } else {
                { showDialog = true }
            }

            IconButton(onClick = onIconClick) {
                Icon(
                    imageVector = if (hasDiary) Icons.Outlined.Book else Icons.Outlined.Add,
                    contentDescription = if (hasDiary) "阅读日记" else "新建日记",
                    modifier = Modifier.size(23.dp),
                    tint = if (hasDiary) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
            }
        }
    }

    // The dialog is declared outside the Surface and shows on the recomposition after showDialog
    // turns true. Back press, an outside tap and Cancel all just clear the flag and never call
    // onCreate. Confirm clears the flag before calling onCreate.
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = { Text("新建日记") },
            text = { Text("为当日创建日记？") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDialog = false
                        onCreate()
                    },
                ) { Text("创建") }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false }) { Text("取消") }
            },
        )
    }
}
