/*
 * Draws one emoji cell of a lazy grid; tapping it inserts that emoji into the caller's text field
 * value. The new value goes back through onTextChange, and the shared recentEmojis list is
 * reordered in place.
 */
package top.role.android.feature.chat.conversation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

class ChatMessageItemContent(
    private val items: List<String>,
    private val text: TextFieldValue,
    private val onTextChange: (TextFieldValue) -> Unit,
    private val recentEmojis: SnapshotStateList<String>,
) {

    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val emoji = items[index]

        val size = 40

        // Clickable emoji cell: inserts the emoji at the selection and moves it to the front of the recents
        Box(
            modifier = Modifier
                .size(size.dp)
                .clickable {
                    // The text captured at construction is the one edited, so this object must be
                    // rebuilt whenever the field value changes.
                    val selection = text.selection
                    // min and max keep start no greater than end for a backward selection, e.g.
                    // TextRange(5, 2) gives 2 and 5.
                    val start = selection.min
                    val end = selection.max

                    // A collapsed selection inserts the emoji; a ranged one replaces the selected
                    // text.
                    val newText = text.text.replaceRange(start, end, emoji).toString()
                    // length counts UTF-16 units, so a surrogate-pair emoji moves the cursor
                    // forward 2.
                    val newCursor = start + emoji.length

                    onTextChange(
                        TextFieldValue(
                            text = newText,
                            selection = TextRange(newCursor)
                        )
                    )

                    // Removing the emoji first keeps each one listed once.
                    recentEmojis.remove(emoji)
                    recentEmojis.add(0, emoji)
                    // Adding a new emoji to a full list of 30 gives 31, so dropping the oldest
                    // once restores the cap.
                    if (recentEmojis.size > 30) {
                        recentEmojis.removeAt(recentEmojis.lastIndex)
                    }
                },
            contentAlignment = Alignment.Center
        ) {

            Text(
                text = emoji,
                style = MaterialTheme.typography.titleLarge
            )
        }
    }
}
