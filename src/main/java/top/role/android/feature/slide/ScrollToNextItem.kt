/*
 * Instantly jumps the list so the item after index is the first visible one.
 */
package top.role.android.feature.slide

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun LazyListState.scrollToNextItem(index: Int) {
  scrollToItem(index + 1)
}
