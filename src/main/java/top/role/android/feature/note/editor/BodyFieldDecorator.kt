package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Decorates the body [TextField] with a placeholder "开始记录……" when the state is empty.
 * Uses a Box to overlay the placeholder behind the inner text field.
 */
internal class BodyFieldDecorator(
    private val bodyState: TextFieldState,
) : TextFieldDecorator {
    @Composable
    override fun Decoration(innerTextField: @Composable () -> Unit) {
        // fillMaxSize makes the decoration Box take all the space the body field is given, not
        // just the text's height.
        Box(modifier = Modifier.fillMaxSize()) {
            // The placeholder appears only while bodyState holds no text.
            if (bodyState.text.isEmpty()) {
                Text(
                    "\u5f00\u59cb\u8bb0\u5f55\u2026\u2026",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            // Drawn after the placeholder, so the editable field is stacked on top of it.
            innerTextField()
        }
    }
}
