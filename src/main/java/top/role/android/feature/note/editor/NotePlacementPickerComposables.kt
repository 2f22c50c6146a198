/*
 * The note editor's placement picker (NotePlacementPicker): the linked day, or a prompt when there
 * is none, opens a date picker dialog that links the note to the chosen day or clears the link.
 * Below it, private RowScope composables, each showing one fixed Chinese Text label for the
 * placement picker's confirm, clear-link and cancel actions.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.time.Instant
import java.time.ZoneOffset
import top.role.android.core.model.note.DayKey

/**
 * Reports a yyyy-MM-dd day key, or null to clear the link, through onSetDayKey. The date picker
 * works in UTC milliseconds, so day keys are converted at UTC midnight both ways.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun NotePlacementPicker(
    dayKey: String?,
    onSetDayKey: (String?) -> Unit,
) {
    var showDialog by remember { mutableStateOf(false) }
    TextButton(onClick = { showDialog = true }) {
        Text(
            text = dayKey ?: "关联日期",
            style = MaterialTheme.typography.labelMedium,
        )
    }
    if (showDialog) {
        val pickerState = rememberDatePickerState(
            initialSelectedDateMillis = dayKey?.let(DayKey::parse)
                ?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli(),
        )
        DatePickerDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        pickerState.selectedDateMillis?.let { millis ->
                            onSetDayKey(DayKey.format(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()))
                        }
                        showDialog = false
                    },
                    enabled = pickerState.selectedDateMillis != null,
                ) { PlacementPickerConfirm() }
            },
            dismissButton = {
                // Clearing is offered only while the note is linked to a day.
                if (dayKey != null) {
                    TextButton(
                        onClick = {
                            onSetDayKey(null)
                            showDialog = false
                        },
                    ) { PlacementPickerClearLink() }
                }
                TextButton(onClick = { showDialog = false }) { PlacementPickerCancel() }
            },
        ) {
            DatePicker(state = pickerState)
        }
    }
}

@Composable
private fun RowScope.PlacementPickerConfirm() {
    Text("确定")
}

@Composable
private fun RowScope.PlacementPickerClearLink() {
    Text("清除关联")
}

@Composable
private fun RowScope.PlacementPickerCancel() {
    Text("取消")
}
