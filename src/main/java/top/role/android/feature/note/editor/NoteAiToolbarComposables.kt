/*
 * Private composables, each of which shows one fixed Chinese label as a Text. Their RowScope
 * receiver means they can only be called inside a row.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.AiToolbarUseAsTitle() {
    Text("使用为标题")
}

@Composable
private fun RowScope.AiToolbarReplaceBody() {
    Text("替换正文")
}

@Composable
private fun RowScope.AiToolbarAdd() {
    Text("追加")
}

@Composable
private fun RowScope.AiToolbarCancel() {
    Text("取消")
}
