/*
 * Private RowScope composables, each showing one fixed Chinese Text label for the placement
 * picker's confirm, clear-link and cancel actions.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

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
