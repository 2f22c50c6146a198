/*
 * Renders the note editor's sync-conflict UI: a banner that announces the conflict and a dialog
 * for choosing between the local and remote versions. Both banner branches share
 * ConflictBannerContent and differ only in whether the Surface takes onClick and in their guidance
 * message. The dialog shows the two versions in one column and sends each choice to its own
 * callback.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Sync conflict banner: clickable only when the conflict can be resolved from here.
@Composable
private fun ConflictBanner(canResolve: Boolean, onClick: () -> Unit) {
    // The clickable Surface overload needs onClick, so an unresolvable conflict uses the plain
    // overload and is display-only.
    if (canResolve) {
        Surface(
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
            onClick = onClick,
        ) { ConflictBannerContent("可立即比较两个版本并选择结果，也可先返回继续浏览。") }
    } else {
        Surface(
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
        ) { ConflictBannerContent("请返回笔记列表查看冲突详情。") }
    }
}

@Composable
private fun ConflictBannerContent(message: String) {
    // Shared body for both banner states: a fixed title sits 4dp above the message for that state.
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "发现同步冲突",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Text(message, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun NoteConflictDialog(
    localTitle: String,
    localText: String,
    remote: NoteConflictUiModel,
    onDismiss: () -> Unit,
    onUseRemote: () -> Unit,
    onKeepLocal: () -> Unit,
) {
    // Dismissing by back or an outside tap calls only onDismiss and leaves the conflict
    // unresolved; keeping local sits in the confirm slot and using remote in the dismiss slot.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("解决同步冲突") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Text("这条记录在其他设备或云端发生了变化。请选择要保留的版本。")
                ConflictVersionPreview("本机版本", localTitle, localText)
                // The remote heading comes from remoteStatusLabel, so it changes with the remote
                // status while the local heading stays fixed.
                ConflictVersionPreview(remoteStatusLabel(remote.remoteStatus), remote.title, remote.text)
            }
        },
        confirmButton = { TextButton(onClick = onKeepLocal) { Text("保留本机版本") } },
        dismissButton = { TextButton(onClick = onUseRemote) { Text("使用远端版本") } },
    )
}
