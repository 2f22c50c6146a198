/*
 * The note editor's AI assist toolbar (NoteAiToolbar): one chip per NoteAiMode that runs the AI on
 * the note, a progress line while it runs, its error, and the returned suggestion with the actions
 * that fit its mode. Below it, private composables, each of which shows one fixed Chinese label as
 * a Text. Their RowScope receiver means they can only be called inside a row.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.data.note.ai.NoteAiMode

/**
 * Holds no state: the AI fields come from NoteEditorUiState and every action goes to the view
 * model. A Title suggestion can only become the title; the others replace or extend the body.
 */
@Composable
internal fun NoteAiToolbar(
    aiRunning: Boolean,
    aiSuggestion: String?,
    aiSuggestionMode: NoteAiMode?,
    aiErrorMessage: String?,
    onRunAi: (NoteAiMode) -> Unit,
    onReplaceTextWithAi: () -> Unit,
    onAppendAiToText: () -> Unit,
    onUseAiAsTitle: () -> Unit,
    onDismissAiSuggestion: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = "AI 助手",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            NoteAiMode.entries.forEach { mode ->
                AssistChip(
                    onClick = { onRunAi(mode) },
                    label = { Text(aiModeLabel(mode)) },
                    enabled = !aiRunning,
                )
            }
        }
        if (aiRunning) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Text(
                    text = "AI 处理中…",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        aiErrorMessage?.takeIf { it.isNotBlank() }?.let { message ->
            Text(
                text = message,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        aiSuggestion?.takeIf { it.isNotBlank() }?.let { suggestion ->
            Surface(
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.surfaceVariant,
            ) {
                Text(
                    text = suggestion,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                if (aiSuggestionMode == NoteAiMode.Title) {
                    TextButton(onClick = onUseAiAsTitle) { AiToolbarUseAsTitle() }
                } else {
                    TextButton(onClick = onReplaceTextWithAi) { AiToolbarReplaceBody() }
                    TextButton(onClick = onAppendAiToText) { AiToolbarAdd() }
                }
                TextButton(onClick = onDismissAiSuggestion) { AiToolbarCancel() }
            }
        }
    }
}

private fun aiModeLabel(mode: NoteAiMode): String = when (mode) {
    NoteAiMode.Polish -> "润色"
    NoteAiMode.Expand -> "扩写"
    NoteAiMode.Shorten -> "精简"
    NoteAiMode.Title -> "生成标题"
    NoteAiMode.Free -> "自由生成"
}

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
