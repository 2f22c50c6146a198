/*
 * Renders the note editor from a NoteEditorUiState and sends every user action out through
 * callbacks. The only local UI state is whether the conflict dialog and the AI bottom sheet are
 * shown. A RichTextEditorState is rebuilt from the stored content whenever the note, its reset
 * version or the editing mode changes. While editing, two coroutines watch that editor: one feeds
 * plain-text edits back into the rich model, and one exports changed content upward. Small factory
 * functions at the end build the dialog and sheet lambdas, which also clear the matching
 * visibility flag.
 */
package top.role.android.feature.note.editor

import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.filterNotNull
import top.role.android.core.data.note.ai.NoteAiMode
import top.role.android.core.model.note.NoteSyncState
import top.role.android.core.model.note.content.BlockContent
import top.role.android.feature.note.editor.richtext.RichTextEditorState

@Composable
fun NoteEditorScreen(
    state: NoteEditorUiState,
    onTitleChange: (String) -> Unit,
    onRichContentChange: (BlockContent) -> Unit,
    onChecklistChange: (nodeId: String, checked: Boolean) -> Unit,
    onPinnedChange: (Boolean) -> Unit,
    onStartEditing: () -> Unit,
    onFinishEditing: () -> Unit,
    onRunAi: (NoteAiMode) -> Unit,
    onReplaceTextWithAi: () -> Unit,
    onAppendAiToText: () -> Unit,
    onUseAiAsTitle: () -> Unit,
    onDismissAiSuggestion: () -> Unit,
    onAddImage: (Uri?) -> Unit,
    onRetryImageUpload: (String) -> Unit,
    onRemoveImage: (String) -> Unit,
    onUseRemoteConflict: () -> Unit,
    onKeepLocalConflict: () -> Unit,
    onBack: () -> Unit,
    onSetDayKey: (dayKey: String?) -> Unit,
) {
    // Dialog visibility is kept local rather than in the UI state. It is handed to editorBody and
    // is cleared here whenever the conflict can no longer be resolved.
    val showConflictDialog = remember { mutableStateOf(false) }
    val hasConflict = state.syncState == NoteSyncState.Conflict
    // A Conflict sync state with a null conflict payload still counts as a conflict, but it cannot
    // be resolved, because the dialog needs the payload.
    val canResolveConflict = hasConflict && state.conflict != null

    // The condition reduces to !canResolveConflict. It closes a dialog that would otherwise stay
    // open after the conflict clears or its data disappears.
    LaunchedEffect(hasConflict, canResolveConflict) {
        if (!hasConflict || !canResolveConflict) {
            setConflictDialogShown(showConflictDialog, false)
        }
    }

    // Changing the note, bumping editorResetVersion or toggling editing throws away the editor and
    // re-seeds it from contentJson and text. Other recompositions keep the in-progress editor.
    val richEditor = remember(
        state.localNoteId,
        state.editorResetVersion,
        state.isEditing,
    ) {
        RichTextEditorState(localEditorContent(state.contentJson, state.text))
    }
    // Restarts whenever the editor instance or editing mode changes. Every change to text,
    // selection or composition is replayed into the rich model, so the block structure follows
    // plain-text edits.
    LaunchedEffect(richEditor, state.isEditing) {
        if (!state.isEditing) return@LaunchedEffect
        snapshotFlow {
            Triple(
                richEditor.field.text.toString(),
                richEditor.field.selection,
                richEditor.field.composition,
            )
        }.collect { (plainText, selection, composition) ->
            richEditor.applyPlainTextDelta(plainText, selection, composition)
        }
    }
    LaunchedEffect(richEditor, state.isEditing) {
        if (!state.isEditing) return@LaunchedEffect
        // Seeded with the initial export so the unchanged starting content is never reported as an
        // edit.
        var exportedContent: BlockContent? = richEditor.export()
        // Export only while no IME composition is in progress.
        snapshotFlow {
            if (richEditor.field.composition == null) richEditor.export() else null
        }.filterNotNull().collect { content ->
            if (content != exportedContent) {
                exportedContent = content
                onRichContentChange(content)
            }
        }
    }

    // Closes over the whole state, so the handler is rebuilt whenever state changes. This keeps
    // the top bar from resolving against stale data.
    val resolveRich = remember(state, hasConflict, onRichContentChange, richEditor) {
        {
            resolveConflictRichContent(
                state,
                hasConflict,
                onRichContentChange,
                richEditor,
            )
        }
    }

    val aiSheetVisible = remember { mutableStateOf(false) }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .imePadding(),
        topBar = {
            editorTopBar(
                state,
                resolveRich,
                onBack,
                hasConflict,
                onPinnedChange,
                onStartEditing,
                onFinishEditing,
            )
        },
        bottomBar = {
            editorBottomBar(
                state,
                hasConflict,
                richEditor,
                onAddImage,
            )
        },
    ) { paddingValues ->
        editorBody(
            state,
            hasConflict,
            canResolveConflict,
            onTitleChange,
            richEditor,
            onRunAi,
            onReplaceTextWithAi,
            onAppendAiToText,
            onUseAiAsTitle,
            onDismissAiSuggestion,
            onAddImage,
            onRetryImageUpload,
            onRemoveImage,
            onSetDayKey,
            onChecklistChange,
            showConflictDialog,
            paddingValues,
        )
    }

    // The sheet is drawn only while its flag is set, the note is being edited and there is no
    // conflict.
    if (isAiSheetShown(aiSheetVisible) && state.isEditing && !hasConflict) {
        val aiSheetContent: @Composable ColumnScope.() -> Unit = {
            AiSheetContent(
                state,
                onRunAi,
                onReplaceTextWithAi,
                onAppendAiToText,
                onUseAiAsTitle,
                onDismissAiSuggestion,
                this,
            )
        }
        // Needs no key because the remembered MutableState stays the same instance across
        // recompositions.
        val aiSheetDismiss = remember { hideAiSheet(aiSheetVisible) }
        ModalBottomSheet(onDismissRequest = aiSheetDismiss, content = aiSheetContent)
    }

    // Read into a local so the null check below smart-casts it for the dialog.
    val conflict = state.conflict
    if (isConflictDialogShown(showConflictDialog) && conflict != null) {
        val currentTitle = state.title
        val currentText = state.text
        val dismiss = remember { dismissConflictDialog(showConflictDialog) }
        // Keyed on the callbacks so that a new callback from the caller replaces the captured one.
        val useRemote = remember(onUseRemoteConflict) { useRemoteConflict(onUseRemoteConflict, showConflictDialog) }
        val keepLocal = remember(onKeepLocalConflict) { keepLocalConflict(onKeepLocalConflict, showConflictDialog) }
        NoteConflictDialog(
            currentTitle = currentTitle,
            currentText = currentText,
            conflict = conflict,
            onDismiss = dismiss,
            onUseRemote = useRemote,
            onKeepLocal = keepLocal,
        )
    }
}

private fun dismissConflictDialog(
    showConflictDialog: MutableState<Boolean>
): () -> Unit = { setConflictDialogShown(showConflictDialog, false) }

/**
 * Runs the caller's resolution first and only then hides the dialog.
 */
private fun useRemoteConflict(
    onUseRemoteConflict: () -> Unit,
    showConflictDialog: MutableState<Boolean>
): () -> Unit = {
    onUseRemoteConflict()
    setConflictDialogShown(showConflictDialog, false)
}

private fun keepLocalConflict(
    onKeepLocalConflict: () -> Unit,
    showConflictDialog: MutableState<Boolean>
): () -> Unit = {
    onKeepLocalConflict()
    setConflictDialogShown(showConflictDialog, false)
}

private fun hideAiSheet(aiSheetVisible: MutableState<Boolean>): () -> Unit = { setAiSheetShown(aiSheetVisible, false) }
