/*
 * Draws one row of a lazy list of content cards, wiring that card's click to onDocClick.
 */
package top.role.android.feature.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import top.role.android.core.model.content.MobileContentCard
import top.role.android.feature.discover.components.ContentCard

private class DiscoverDocItem20(
    private val items: List<MobileContentCard>,
    private val onDocClick: (MobileContentCard) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, or this lookup throws.
        val doc = items[index]
        ContentCard(doc, { onDocClick(doc) })
    }
}
