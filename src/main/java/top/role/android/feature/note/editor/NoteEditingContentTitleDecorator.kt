/*
 * Decorates a title text field with a placeholder. While the bound TextFieldState holds no text, a
 * muted titleLarge label is drawn in the top-start corner. The real input field is layered over it
 * in the same Box.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

private class NoteEditingContentTitleDecorator(
    private val titleState: TextFieldState,
) : TextFieldDecorator {
    @Composable
    override fun Decoration(innerTextField: @Composable () -> Unit) {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart,
        ) {
            // Placeholder shown while the title is empty
            if (titleState.text.isEmpty()) {
                Text(
                    text = "标题",
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Drawn after the placeholder so the editable field sits on top and keeps receiving
            // input.
            innerTextField()
        }
    }
}
