/*
 * Supplies fixed composable bodies for lazy-list items: two titled section headers, two vertical
 * spacers, a section loading item and a centered spinner row. Each value is built once when the
 * object initializes and is then reused wherever it is referenced.
 */
package top.role.android.feature.discover.content

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 内容列表页面中各列表项复用的可组合 lambda。
 */
internal object `ComposableSingletons$ContentListScreenKt` {
    internal val `lambda$-125653744`: @Composable LazyItemScope.() -> Unit =
        {
            ContentSectionHeader("演示文稿")
        }

    /**
     * Only a height is set, so this item adds a 12 dp vertical gap and takes no width.
     */
    internal val `lambda$347874361`: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(Modifier.height(12.dp))
        }

    internal val `lambda$1530107096`: @Composable LazyItemScope.() -> Unit =
        {
            ContentSectionHeader("文档")
        }

    internal val `lambda$-1582627465`: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(Modifier.height(16.dp))
        }

    internal val `lambda$-1159613372`: @Composable LazyItemScope.() -> Unit =
        {
            ContentSectionLoading()
        }

    /**
     * Fills the row width and pads 18 dp above and below, making the row 36 dp taller than the
     * spinner.
     */
    internal val `lambda$-773674947`: @Composable LazyItemScope.() -> Unit =
        {
            Box(
                modifier = Modifier.fillMaxWidth().padding(vertical = 18.dp),
                contentAlignment = Alignment.Center,
            ) {
                // With no progress value given, the indicator spins without showing an amount.
                CircularProgressIndicator()
            }
        }
}
