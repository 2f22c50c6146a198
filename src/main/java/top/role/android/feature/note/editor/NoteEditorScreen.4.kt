/*
 * Renders the note editor screen's body by picking one layout from the UI state, and fills the AI
 * bottom sheet. NoteEditorBody checks its cases in a fixed priority order: loading, a blocking
 * error, the `editing` flag, `state.isEditing`, and finally a default reading view. Callbacks are
 * passed unchanged to the child composables. `selectedVersionModes` is shared state: clicks on the
 * content set its pending flag through setPending, and clearPending resets it.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.feature.note.editor.richtext.RichTextEditorState

// The pin icon, the body layout of the editor screen (loading, error,
// reading and editing states), and the content of the AI bottom sheet.

@Composable
private fun PinIcon(state: NoteEditorUiState) {
    // A filled pin marks a pinned note and an outlined pin an unpinned one; the content
    // description names the action a tap would perform.
    val icon = if (state.pinned) {
        Icons.Filled.PushPin
    } else {
        Icons.Outlined.PushPin
    }
    Icon(
        imageVector = icon,
        contentDescription = if (state.pinned) "取消置顶" else "置顶"
    )
}

/**
 * Runs `first` and then `second`, always in that order; if `first` throws, `second` never runs.
 */
private fun invokeBoth(first: () -> Unit, second: () -> Unit) {
    first()
    second()
}

@Composable
private fun NoteEditorBody(
    state: NoteEditorUiState,
    editing: Boolean,
    hasBodyContent: Boolean,
    onTitleChange: (String) -> Unit,
    bodyEditorState: RichTextEditorState,
    onBodyChange: (String) -> Unit,
    onTogglePin: () -> Unit,
    onStartEditing: () -> Unit,
    onFinishEditing: () -> Unit,
    onEnterKeepEditing: () -> Unit,
    onRequestSaveConflict: (SaveConfirmationReason) -> Unit,
    onTaiasLinkClick: (String) -> Unit,
    onSourceLinkClick: (String) -> Unit,
    onAnalyze: (String) -> Unit,
    onToggleVersionMode: (String, Boolean) -> Unit,
    selectedVersionModes: MutableState<Boolean>,
    contentPadding: PaddingValues
) {
    // Branches are tested top to bottom and the first match wins, so a loading state hides any
    // error, and the `editing` flag takes precedence over `state.isEditing`.
    when {
        state.loading -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        // The full-screen error appears only when there is no local note id. If an error occurs
        // while `localNoteId` is set, the remaining branches still render the note, with
        // `errorMessage` left non-null.
        state.errorMessage != null && state.localNoteId == null -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding)
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = state.errorMessage,
                    color = MaterialTheme.colorScheme.error
                )
            }
        }
        editing -> {
            // Keying `remember` on `hasBodyContent` rebuilds the lambda when that value changes;
            // otherwise the click handler would keep the value it captured first. When the body is
            // empty, a click does nothing.
            val onContentClick = remember<() -> Unit>(hasBodyContent) {
                { if (hasBodyContent) setPending(selectedVersionModes, true) }
            }
            NoteReadingContent(
                state,
                onContentClick,
                Modifier
                    .fillMaxSize()
                    .padding(contentPadding)
            )
        }
        // This branch is reached only when `editing` is false. All editing callbacks are passed
        // positionally, and `onAnalyze` comes after the modifier, so the argument order must match
        // NoteEditingContent's parameters.
        state.isEditing -> {
            NoteEditingContent(
                state,
                onTitleChange,
                bodyEditorState,
                onBodyChange,
                onTogglePin,
                onStartEditing,
                onFinishEditing,
                onEnterKeepEditing,
                onRequestSaveConflict,
                onTaiasLinkClick,
                onSourceLinkClick,
                Modifier
                    .fillMaxSize()
                    .padding(contentPadding),
                onAnalyze
            )
        }
        else -> {
            // Uses the same keyed click handler as the `editing` branch, but this default reading
            // view also receives `onToggleVersionMode`.
            val onContentClick = remember<() -> Unit>(hasBodyContent) {
                { if (hasBodyContent) setPending(selectedVersionModes, true) }
            }
            NoteReadingContent(
                state,
                onContentClick,
                Modifier
                    .fillMaxSize()
                    .padding(contentPadding),
                onToggleVersionMode
            )
        }
    }
}

/**
 * Passes `false` to setPendingFlag on the receiver, the counterpart to the `setPending(..., true)`
 * calls made by the content click handlers.
 */
internal fun MutableState<Boolean>.clearPending() {
    setPendingFlag(this, false)
}

@Composable
private fun ColumnScope.NoteEditorSheetContent(
    state: NoteEditorUiState,
    onModeChange: (AiSuggestionMode) -> Unit,
    onAnalyze: () -> Unit,
    onInsertAiSuggestion: () -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The AI fields from `state` and the five callbacks are passed positionally, so their
        // order must match NoteAiToolbar's parameter list.
        NoteAiToolbar(
            state.aiRunning,
            state.aiSuggestion,
            state.aiSuggestionMode,
            state.aiErrorMessage,
            onModeChange,
            onAnalyze,
            onInsertAiSuggestion,
            onRetry,
            onDismiss
        )
        // Leaves a fixed 24dp gap below the toolbar at the bottom of the sheet.
        androidx.compose.foundation.layout.Spacer(Modifier.height(24.dp))
    }
}
