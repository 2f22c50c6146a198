/*
 * Builds parts of a note sync conflict dialog: a confirm button whose label depends on the remote
 * status, a preview column showing one version's title and body with placeholders when they are
 * blank, and a label for each remote status. Separately, localEditorContent turns the stored local
 * content into a BlockContent for the editor.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.content.BlockContent
import top.role.android.core.model.note.content.NoteContentCodec

@Composable
private fun NoteConflictDialogButton(
    onConfirm: () -> Unit,
    conflictModel: NoteConflictUiModel,
) {
    TextButton(
        onClick = onConfirm,
    ) {
        // Only a Deleted remote status gets the accept-deletion label, while Active and Archived
        // both get the use-remote-version label.
        Text(
            text = if (conflictModel.remoteStatus == NoteRemoteStatus.Deleted) {
                "接受云端删除"
            } else {
                "使用云端版本"
            },
        )
    }
}

@Composable
private fun ConflictVersionPreview(
    label: String,
    title: String,
    text: String,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // ifBlank also swaps in the placeholder for whitespace-only text, and maxLines keeps the
        // preview short.
        Text(
            text = title.ifBlank { "无标题" },
            maxLines = 2,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = text.ifBlank { "暂无正文" },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 5,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * This compiles without an else branch only because these three cases cover every NoteRemoteStatus
 * value.
 */
private fun remoteStatusLabel(status: NoteRemoteStatus): String = when (status) {
    NoteRemoteStatus.Active -> "云端版本"
    NoteRemoteStatus.Deleted -> "云端状态 · 已删除"
    NoteRemoteStatus.Archived -> "云端版本 · 已归档"
}

// Falls back to the plain text body when the stored JSON is missing, blank or unreadable.
private fun localEditorContent(contentJson: String?, fallbackText: String): BlockContent {
    return contentJson?.takeIf { it.isNotBlank() }?.let {
        // requireNotNull turns a null parse result into an exception, which runCatching catches
        // along with any other read failure. getOrNull then gives null and the elvis falls back to
        // the plain text.
        runCatching { NoteContentCodec.readModel(requireNotNull(NoteContentCodec.parse(it))) }.getOrNull()
    } ?: NoteContentCodec.readModel(NoteContentCodec.fromPlainText(fallbackText))
}
