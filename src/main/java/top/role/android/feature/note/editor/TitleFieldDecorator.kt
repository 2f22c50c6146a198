package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Decorates the title [TextField] with a placeholder "标题" when the state is empty.
 * Uses a Box to overlay the placeholder behind the inner text field.
 */
internal class TitleFieldDecorator(
    private val titleState: TextFieldState,
) : TextFieldDecorator {
    @Composable
    override fun Decoration(innerTextField: @Composable () -> Unit) {
        Box {
            // Reading titleState.text here shows the placeholder only while the field is empty and
            // hides it once text appears.
            if (titleState.text.isEmpty()) {
                Text(
                    "\u6807\u9898",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            // Drawn after the placeholder, so the editable field is stacked on top of it.
            innerTextField()
        }
    }
}
