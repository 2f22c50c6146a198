/*
 * Holds two lazy-list item lambdas for the content and topic section headers. Each one draws a
 * titleMedium Text with 16dp of padding above it and 2dp below it.
 */
package top.role.android.feature.entity

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Section headers shown in the entity detail list.
internal object ComposableSingletonsEntityDetailScreen {
  val contentHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "内容",
      modifier = Modifier.padding(top = 16.dp, bottom = 2.dp),
      style = MaterialTheme.typography.titleMedium,
    )
  }

  /**
   * Uses the same padding and style as contentHeader, and only the label differs.
   */
  val topicHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "话题",
      modifier = Modifier.padding(top = 16.dp, bottom = 2.dp),
      style = MaterialTheme.typography.titleMedium,
    )
  }
}
