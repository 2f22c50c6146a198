/*
 * Shows a preferences section with two rows, one for the current appearance and one for the week
 * start, each displaying its value's label. Tapping a row opens a dialog that lists every entry of
 * the matching enum as radio choices. The parent owns both values. Picking an option passes it up
 * through the change callback and closes the dialog, so the row text only changes once the parent
 * supplies the new value. The only state kept here is whether each dialog is visible.
 */
package top.role.android.feature.account.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.preferences.AppAppearance
import top.role.android.core.preferences.WeekStart
import top.role.android.core.preferences.displayLabel
import top.role.android.feature.components.PageSection
import top.role.android.feature.components.SectionDivider
import top.role.android.feature.components.SectionNavigationRow

@Composable
internal fun AccountPreferencesSection(
    appearance: AppAppearance,
    weekStart: WeekStart,
    onAppearanceChange: (AppAppearance) -> Unit,
    onWeekStartChange: (WeekStart) -> Unit,
) {
    // These flags live in remember, so they survive recomposition but not leaving the composition.
    // Each row's click sets its flag, and the dialog's select or dismiss clears it.
    var showAppearanceDialog by remember { mutableStateOf(false) }
    var showWeekStartDialog by remember { mutableStateOf(false) }

    PageSection(title = "偏好") {
        SectionNavigationRow(
            icon = Icons.Outlined.DarkMode,
            title = "外观",
            value = appearance.displayLabel(),
            onClick = { showAppearanceDialog = true },
        )
        SectionDivider()
        SectionNavigationRow(
            icon = Icons.Outlined.CalendarMonth,
            title = "每周开始于",
            value = weekStart.displayLabel(),
            onClick = { showWeekStartDialog = true },
        )
    }

    // onSelect calls the parent callback before hiding the dialog, so the choice is reported even
    // though the dialog leaves composition on the next frame.
    if (showAppearanceDialog) {
        AppearanceDialog(
            current = appearance,
            onSelect = {
                onAppearanceChange(it)
                showAppearanceDialog = false
            },
            onDismiss = { showAppearanceDialog = false },
        )
    }

    if (showWeekStartDialog) {
        WeekStartDialog(
            current = weekStart,
            onSelect = {
                onWeekStartChange(it)
                showWeekStartDialog = false
            },
            onDismiss = { showWeekStartDialog = false },
        )
    }
}

@Composable
private fun AppearanceDialog(
    current: AppAppearance,
    onSelect: (AppAppearance) -> Unit,
    onDismiss: () -> Unit,
) {
    // The single button is placed in the confirm slot but acts as cancel. It and an outside tap
    // both call onDismiss and leave the value unchanged. A choice takes effect as soon as it is
    // tapped, with no confirm step.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        title = { Text("外观") },
        text = {
            Column {
                // Options appear in enum declaration order. Because current is itself an entry,
                // exactly one row compares equal and shows as selected.
                AppAppearance.entries.forEach { option ->
                    PreferenceChoiceRow(
                        label = option.displayLabel(),
                        selected = option == current,
                        onClick = { onSelect(option) },
                    )
                }
            }
        }
    )
}

@Composable
private fun WeekStartDialog(
    current: WeekStart,
    onSelect: (WeekStart) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        title = { Text("每周开始于") },
        text = {
            Column {
                // This follows the same pattern as the appearance list, with one radio row per
                // WeekStart entry and the current entry marked.
                WeekStart.entries.forEach { option ->
                    PreferenceChoiceRow(
                        label = option.displayLabel(),
                        selected = option == current,
                        onClick = { onSelect(option) },
                    )
                }
            }
        }
    )
}

@Composable
private fun PreferenceChoiceRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The whole row is clickable, so tapping the label selects the option just as tapping the
    // radio does. The vertical padding enlarges the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The radio button shares the row's onClick, so either tap target reports the same option
        // once per tap.
        RadioButton(selected = selected, onClick = onClick)
        Text(text = label, modifier = Modifier.padding(start = 8.dp))
    }
}
