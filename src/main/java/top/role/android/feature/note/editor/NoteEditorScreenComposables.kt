/*
 * Private composables that supply fixed Chinese icons and labels for the note editor screen. The
 * back and edit icons carry spoken descriptions, the button labels can only be called inside a
 * row, and two conflict banners differ only in the message they pass along.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun EditorScreenBackIcon() {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
}

@Composable
private fun EditorScreenEditIcon() {
    Icon(imageVector = Icons.Default.Edit, contentDescription = "编辑")
}

@Composable
private fun RowScope.EditorScreenDone() {
    Text("完成")
}

@Composable
private fun EditorScreenConflictChoice() {
    // ConflictBannerContent receives only this message, which asks the user to view the cloud copy
    // and pick which version to keep.
    ConflictBannerContent("云端内容已经发生变化，点击查看并选择要保留的版本。")
}

@Composable
private fun EditorScreenConflictFetching() {
    // This message says a sync conflict was detected and the latest cloud version is being
    // fetched.
    ConflictBannerContent("检测到同步冲突，正在获取最新云端版本……")
}

@Composable
private fun EditorScreenSyncConflict() {
    Text("同步冲突")
}

@Composable
private fun RowScope.EditorScreenKeepLocal() {
    Text("保留本机版本")
}
