/*
 * Draws the ContentCard for one list index as a lazy-list item. It exposes this as a plain
 * four-argument function, which passes the scope, index, composer and change flags on to a
 * composable lambda.
 */
package top.role.android.feature.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember

import top.role.android.core.model.content.MobileContentCard
import top.role.android.feature.discover.components.ContentCard

class DiscoverContentItem20(
  private val items: List<MobileContentCard>,
  private val onDocClick: (MobileContentCard) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
  /**
   * Reads items[index], so an index outside the list throws. The click callback is remembered for
   * each pair of onDocClick and card, so it is rebuilt only when one of them changes.
   */
  private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
    val it = items[index]
    ContentCard(
        card = it,
        onClick = remember(onDocClick, it) { { onDocClick(it) } },
    )
  }

  // A compiled composable lambda takes the composer and its change flags as trailing arguments.
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    (content as (LazyItemScope, Int, Composer, Int) -> Unit)(scope, index, composer, changed)
  }
}
