/*
 * Builds lazy-list item content from a card list, rendering the card at each index.
 */
package top.role.android.feature.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import top.role.android.core.model.space.MobileSpaceCard
import top.role.android.feature.discover.components.EntityCard

private fun DiscoverCardItemsSecond(
    items: List<MobileSpaceCard>,
    onEntityClick: (MobileSpaceCard) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    EntityCard(item, { onEntityClick(item) })
}
