/*
 * Renders the bounty card at a list index and passes that card's id to the click callback when it
 * is tapped.
 */
package top.role.android.feature.bounty

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import top.role.android.core.model.engage.MobileBountyCard

// Item content for the bounty list: renders the card at the given index and reports clicks by bounty id.
internal class BountyListItemContent(
    private val items: List<MobileBountyCard>,
    private val onBountyClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or List.get throws.
        val card = items[index]
        BountyListCard(card) { onBountyClick(card.id) }
    }
}
