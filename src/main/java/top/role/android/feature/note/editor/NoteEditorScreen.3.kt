/*
 * Builds the note editor's Compose chrome: a top app bar with a title, a back button and
 * pin/edit/save actions, a bottom rich-text formatting toolbar, and a helper that exports the
 * rich-text content for saving. Every piece reads the same NoteEditorUiState and an isBusy flag.
 * While busy, all actions and the toolbar are hidden, and parts meant only for editing appear only
 * when state.isEditing is true. User actions leave through callbacks supplied by the caller, and
 * NoteEditorUiState is never modified here.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.feature.note.editor.richtext.RichTextEditorState
import top.role.android.feature.note.editor.richtext.RichTextToolbar

/**
 * Reads the current value straight from the given MutableState.
 */
private fun readFlagA(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagA(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 仍处于编辑态且不忙时，导出富文本内容并交给 `onSaveContent`。
 */
fun exportIfEditing(
    state: NoteEditorUiState,
    isBusy: Boolean,
    onSaveContent: (String) -> Unit,
    richText: RichTextEditorState,
) {
    // Uses the same gate as the toolbar and the save button, so richText.export() is called only
    // when the editor is shown as editable.
    if (state.isEditing && !isBusy) {
        onSaveContent(richText.export())
    }
}

private fun readFlagB(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagB(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** 编辑态时在底部显示富文本工具条 */
@Composable
fun noteEditorBody(
    state: NoteEditorUiState,
    isBusy: Boolean,
    richText: RichTextEditorState,
    onFormat: (String) -> Unit,
) {
    // This when has only one branch, so nothing is emitted in view mode or while busy.
    when {
        state.isEditing && !isBusy -> {
            // navigationBarsPadding keeps the toolbar above the system navigation bar, and
            // fillMaxWidth stretches the surface edge to edge.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding(),
                color = MaterialTheme.colorScheme.surface,
            ) {
                Column {
                    HorizontalDivider()
                    RichTextToolbar(
                        state = richText,
                        onFormat = onFormat,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 8.dp),
                    )
                    // Adds a fixed 12dp gap below the toolbar, inside the padded surface.
                    Spacer(Modifier.height(12.dp))
                }
            }
        }
    }
}

/** 顶部栏：标题、返回，以及置顶/编辑/保存按钮 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun noteEditorTopBar(
    state: NoteEditorUiState,
    isBusy: Boolean,
    onPinToggle: (Boolean) -> Unit,
    onStartEdit: () -> Unit,
    onCancelEdit: () -> Unit,
    onSaveContent: () -> Unit,
    onBack: () -> Unit,
) {
    // Title, navigation icon and actions are delegated to the composables below, and each receives
    // only the state and callbacks it needs.
    TopAppBar(
        title = {
            dayTitle(state = state)
        },
        navigationIcon = {
            backIcon(onCancelEdit = onCancelEdit, onBack = onBack)
        },
        actions = {
            topBarActions(
                state = state,
                isBusy = isBusy,
                onPinToggle = onPinToggle,
                onStartEdit = onStartEdit,
                onCancelEdit = onCancelEdit,
                onSaveContent = onSaveContent,
            )
        },
    )
}

@Composable
fun dayTitle(state: NoteEditorUiState) = run {
    // A non-null dayKey is shown in both cases; onlyDay only picks which fixed label is used when
    // dayKey is null.
    Text(
        if (state.onlyDay)
            state.dayKey ?: "日记"
        else
            (state.dayKey ?: "记录")
    )
}

@Composable
fun backIcon(onCancelEdit: () -> Unit, onBack: () -> Unit) = run {
    // Before navigating back, the click routes through onBackClick, which first leaves edit mode.
    IconButton(onClick = { onBackClick(onCancelEdit, onBack) }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }
}

/**
 * Always calls onCancelEdit before onBack, even when the editor is not editing.
 */
fun onBackClick(onCancelEdit: () -> Unit, onBack: () -> Unit) {
    onCancelEdit()
    onBack()
}

@Composable
fun RowScope.topBarActions(
    state: NoteEditorUiState,
    isBusy: Boolean,
    onPinToggle: (Boolean) -> Unit,
    onStartEdit: () -> Unit,
    onCancelEdit: () -> Unit,
    onSaveContent: () -> Unit,
) {
    // The pin button passes the inverted flag, so when pinned is true the call is
    // onPinToggle(false).
    if (state.canEdit && !isBusy) {
        // 切换置顶状态
        IconButton(onClick = { onPinToggle(!state.pinned) }) {
            Icon(
                if (state.pinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                contentDescription = null,
            )
        }
    }
    // This requires !isEditing and the save button requires isEditing, so the edit and save
    // buttons are never shown together.
    if (state.canEdit && !state.isEditing && !isBusy) {
        IconButton(onClick = onStartEdit) {
            Icon(Icons.Default.Edit, contentDescription = "编辑")
        }
    }
    if (state.isEditing && !isBusy) {
        // The click runs onCancelEdit first and then onSaveContent, in that order.
        TextButton(onClick = { onCancelEdit(); onSaveContent() }) { Text("保存") }
    }
}
