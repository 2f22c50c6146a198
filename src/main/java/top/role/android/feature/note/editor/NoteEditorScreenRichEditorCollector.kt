/*
 * Ignores the contents of each emitted triple and calls onNativeStateChanged on the rich text
 * editor once per emission, so every upstream change reaches it.
 */
package top.role.android.feature.note.editor

import androidx.compose.ui.text.TextRange
import kotlinx.coroutines.flow.FlowCollector
import top.role.android.feature.note.editor.richtext.RichTextEditorState

private class NoteEditorScreenRichEditorCollector(
    private val richEditor: RichTextEditorState,
) : FlowCollector<Triple<String, TextRange, TextRange?>> {
    override suspend fun emit(value: Triple<String, TextRange, TextRange?>) {
        richEditor.onNativeStateChanged()
    }
}
