/*
 * Turns a span function over emoji strings into the index-based span lambda that a lazy grid
 * calls.
 */
package top.role.android.feature.chat.conversation

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ChatMessageItemSpan(
    private val span: (LazyGridItemSpanScope, String) -> GridItemSpan,
    private val items: List<String>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        // The index must be within items, so this list has to match the grid's item count.
        return span(scope, items[index])
    }
}
