/*
 * Holds fixed composable lambdas as fields of a single object, so the topic list screen can pass
 * the same instances every time instead of building new ones. One is a lazy-list item that centers
 * a spinner in a box sized to a fraction of the list's height. The other three are text labels
 * placed inside button rows, and one of them uses the labelLarge typography.
 */
package top.role.android.feature.discover.topic

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas used by the topic list screen.
 */
object ComposableSingletonsTopicListScreenKt {
  /**
   * Centered loading indicator shown as a list item.
   */
  internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    Box(
      modifier = Modifier.fillParentMaxHeight(0.6f),
      contentAlignment = Alignment.Center,
    ) {
      // The spinner has a fixed 28 dp size, and the Box's center alignment keeps it in the middle
      // of 0.6 of the list viewport's height, for example 360 dp of a 600 dp list.
      CircularProgressIndicator(modifier = Modifier.size(28.dp))
    }
  }

  /**
   * Retry button label.
   */
  internal val retryLabel: @Composable RowScope.() -> Unit = {
    Text("\u91cd\u8bd5")
  }

  /**
   * Load-more button label.
   */
  internal val loadMoreLabel: @Composable RowScope.() -> Unit = {
    Text(
      "\u52a0\u8f7d\u66f4\u591a",
      style = MaterialTheme.typography.labelLarge,
    )
  }

  /**
   * Tap-to-retry button label.
   */
  internal val tapToRetryLabel: @Composable RowScope.() -> Unit = {
    Text("\u70b9\u51fb\u91cd\u8bd5")
  }
}
