/*
 * Renders a note as a read-only scrolling column: meta row, an optional inline error, a conflict
 * banner and an archived notice, then the title, images, and either the rich-text body or an
 * empty-body placeholder. Everything is read from one NoteEditorUiState, and only the conflict
 * banner and checklist toggles call back out. The small helpers below close a menu whose open flag
 * lives in a MutableState<Boolean>, optionally running an action after clearing it.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState
import top.role.android.feature.note.editor.richtext.RichTextReadingView

@Composable
private fun NoteReadingContent(
    state: NoteEditorUiState,
    onOpenConflict: () -> Unit,
    modifier: Modifier = Modifier,
    onChecklistChange: ((sourceActionId: String, checked: Boolean) -> Unit)? = null,
) {
    // Computed once and used both to show the banner and to gate checklist toggles.
    val conflict = state.syncState == NoteSyncState.Conflict
    Column(
        modifier =
            modifier
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 80.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        EditorMetaRow(state = state)
        // A null or blank message renders nothing, so a whitespace-only error adds no empty gap.
        state.errorMessage?.takeIf { it.isNotBlank() }?.let { msg ->
            Spacer(modifier = Modifier.height(10.dp))
            EditorInlineError(message = msg)
        }
        if (conflict) {
            Spacer(modifier = Modifier.height(12.dp))
            // The banner still shows when syncState is Conflict but state.conflict is null; it
            // then gets hasDetail = false.
            ConflictBanner(hasDetail = state.conflict != null, onOpen = onOpenConflict)
        }
        if (state.remoteStatus == NoteRemoteStatus.Archived) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = "已归档 · 取消归档后可继续编辑",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        // A blank title falls back to a placeholder string rather than an empty heading.
        Text(
            text = state.title.ifBlank { "无标题" },
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall,
        )
        if (state.images.isNotEmpty()) {
            Spacer(modifier = Modifier.height(20.dp))
            NoteImageReading(images = state.images)
        }
        // The body shows if either source has non-blank content; a null contentJson with blank
        // text takes the placeholder branch.
        if (state.contentJson?.isNotBlank() == true || state.text.isNotBlank()) {
            Spacer(modifier = Modifier.height(18.dp))
            val content =
                remember(state.localNoteId, state.contentJson, state.text) {
                    localEditorContent(state.contentJson, state.text)
                }
            RichTextReadingView(
                content = content,
                // 归档 / 冲突 / 不可编辑时禁用勾选
                onChecklistChange =
                    if (state.canEdit &&
                        !conflict &&
                        state.remoteStatus == NoteRemoteStatus.Active
                    ) {
                        onChecklistChange
                    } else {
                        null
                    },
            )
        } else {
            Text(
                text = "暂无正文",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

private fun setStateValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun dismissMenu(state: MutableState<Boolean>) {
    setStateValue(state, false)
}

private fun dismissMenuThenInvoke(
    action: () -> Unit,
    state: MutableState<Boolean>,
) {
    // The flag is cleared before the action runs, so the menu is already dismissed even if action
    // throws.
    setStateValue(state, false)
    action()
}
