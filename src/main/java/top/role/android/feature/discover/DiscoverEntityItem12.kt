/*
 * Draws one row of a lazy list of space cards: invoke picks the card at index and shows it with a
 * click reporting that card.
 */
package top.role.android.feature.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import top.role.android.core.model.space.MobileSpaceCard
import top.role.android.feature.discover.components.EntityCard

private class DiscoverEntityItem12(
    private val items: List<MobileSpaceCard>,
    private val onEntityClick: (MobileSpaceCard) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, or this lookup throws.
        val entity = items[index]
        EntityCard(entity, { onEntityClick(entity) })
    }
}
