/*
 * Draws two private parts of the note editor: a metadata row and an inline error banner.
 * EditorMetaRow turns NoteEditorUiState into a kind label and a sync-status label. On the right it
 * shows either NotePlacementPicker, which reports a new day key through onSetDayKey, or the day
 * key as plain text. EditorInlineError shows a message on the error-container surface.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.model.note.NoteSyncState

@Composable
private fun EditorMetaRow(
    state: NoteEditorUiState,
    onSetDayKey: ((String?) -> Unit)? = null,
) {
    val kind = if (state.onlyDay) "私人日记" else "普通记录"
    // The when has no else branch, so every NoteSyncState case must be listed; a new case needs a
    // label here before this compiles.
    val syncLabel = when (state.syncState) {
        NoteSyncState.LocalOnly -> "仅本地"
        NoteSyncState.Pending -> "待同步"
        NoteSyncState.Syncing -> "同步中"
        NoteSyncState.Synced -> "已同步"
        NoteSyncState.Conflict -> "同步冲突"
        NoteSyncState.Failed -> "同步失败"
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the labels the width left over, so the placement content on the right
        // keeps its natural size.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "$kind ·",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = syncLabel,
                style = MaterialTheme.typography.labelSmall,
                color = if (state.syncState == NoteSyncState.Conflict || state.syncState == NoteSyncState.Failed) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                maxLines = 1,
            )
        }
        // Only regular notes have a placement; editable only while editing with a handler.
        if (!state.onlyDay) {
            val dayKey = state.dayKey
            // A null day key still reaches the picker; outside editing, a null key leaves the
            // right side empty.
            if (state.isEditing && onSetDayKey != null) {
                NotePlacementPicker(state.dayKey, onSetDayKey)
            } else if (dayKey != null) {
                Text(
                    text = dayKey,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun EditorInlineError(message: String) {
    // The small padded surface keeps the message inside the editor layout instead of a dialog.
    Surface(
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
