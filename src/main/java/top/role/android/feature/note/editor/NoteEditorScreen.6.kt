/*
 * Builds the scrollable body of the note editor: a meta row, an optional error, a single-line
 * title field, any attached images, the rich text body and an AI toolbar in a tinted panel. The
 * title lives in a local text field state seeded from the UI state, and edits flow back up through
 * onTitleChange. The body text is held in the caller's RichTextEditorState. All other actions are
 * forwarded as callbacks to child composables, so this function keeps no state beyond the title
 * field.
 */
package top.role.android.feature.note.editor

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.collectLatest
import top.role.android.core.data.note.ai.NoteAiMode
import top.role.android.feature.note.editor.richtext.RichTextEditorField
import top.role.android.feature.note.editor.richtext.RichTextEditorState

@Composable
private fun NoteEditingContent(
    state: NoteEditorUiState,
    onTitleChange: (String) -> Unit,
    richEditor: RichTextEditorState,
    onRunAi: (NoteAiMode) -> Unit,
    onReplaceTextWithAi: () -> Unit,
    onAppendAiToText: () -> Unit,
    onUseAiAsTitle: () -> Unit,
    onDismissAiSuggestion: () -> Unit,
    onAddImage: (Uri) -> Unit,
    onRetryImageUpload: (String) -> Unit,
    onRemoveImage: (String) -> Unit,
    modifier: Modifier = Modifier,
    onSetDayKey: (String) -> Unit,
) {
    // The remembered state takes state.title only on first composition, so later changes to
    // state.title do not overwrite what the user is typing.
    val titleState = rememberTextFieldState(state.title)
    // Keyed on titleState, so one collector runs for the life of this field state and is not
    // restarted on recomposition.
    LaunchedEffect(titleState) {
        // snapshotFlow emits the current text at once and again on every edit; collectLatest drops
        // an unfinished callback when newer text arrives.
        snapshotFlow { titleState.text.toString() }.collectLatest { value ->
            if (value == state.title) return@collectLatest
            onTitleChange(value)
        }
    }
    Column(
        modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        EditorMetaRow(state = state, onSetDayKey = onSetDayKey)
        val ui = state.errorMessage
        // Null, empty and whitespace-only messages all hide the error and its spacer.
        if (!ui.isNullOrBlank()) {
            Spacer(Modifier.height(10.dp))
            EditorInlineError(message = ui)
        }
        Spacer(Modifier.height(12.dp))
        HorizontalDivider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
        Spacer(Modifier.height(18.dp))
        BasicTextField(
            state = titleState,
            modifier = Modifier.fillMaxWidth(),
            textStyle =
                MaterialTheme.typography.titleLarge.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                ),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            lineLimits = TextFieldLineLimits.SingleLine,
            decorator = {
                Column(Modifier.fillMaxWidth()) {
                    // The placeholder shows only while the field is empty. It is stacked above the
                    // inner field, which the it() call below draws.
                    if (titleState.text.isEmpty()) {
                        Text(
                            "标题",
                            style = MaterialTheme.typography.titleLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    it()
                }
            },
        )
        Spacer(Modifier.height(16.dp))
        // With no images, the strip and its trailing spacer are left out entirely. The add button
        // is hidden here, so onAddImage is only passed through.
        if (state.images.isNotEmpty()) {
            NoteImageEditor(
                images = state.images,
                onAddImage = onAddImage,
                onRetryImageUpload = onRetryImageUpload,
                onRemoveImage = onRemoveImage,
                showAddButton = false,
            )
            Spacer(Modifier.height(16.dp))
        }
        RichTextEditorField(state = richEditor)
        Spacer(Modifier.height(16.dp))
        // Wraps the AI toolbar in a rounded panel tinted with onSurface at 3.5% alpha to set it
        // apart from the note body.
        Column(
            Modifier
                .fillMaxWidth()
                .background(
                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.035f),
                    RoundedCornerShape(14.dp),
                )
                .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            NoteAiToolbar(
                aiRunning = state.aiRunning,
                aiSuggestion = state.aiSuggestion,
                aiSuggestionMode = state.aiSuggestionMode,
                aiErrorMessage = state.aiErrorMessage,
                onRunAi = onRunAi,
                onReplaceTextWithAi = onReplaceTextWithAi,
                onAppendAiToText = onAppendAiToText,
                onUseAiAsTitle = onUseAiAsTitle,
                onDismissAiSuggestion = onDismissAiSuggestion,
            )
        }
    }
}
