/*
 * Holds one composable lambda that draws a fixed header text in the title-medium style inside a
 * lazy list item, with 14dp of padding above and 2dp below.
 */
package top.role.android.feature.topic

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsTopicDetailScreenKt {
    /**
     * Stored as a value, so every caller reuses the same lambda instance.
     */
    internal val contentHeader: @Composable
    (LazyItemScope.() -> Unit) = {
        Text(
            text = "内容",
            modifier = Modifier.padding(top = 14.dp, bottom = 2.dp),
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
