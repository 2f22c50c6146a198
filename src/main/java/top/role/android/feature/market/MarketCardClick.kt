/*
 * Wraps a card and a click callback into a no-argument handler that reports the card's id.
 */
package top.role.android.feature.market

import top.role.android.core.model.engage.MobileMarketCard

internal class MarketCardClick(
    private val onMarketClick: (String) -> Unit,
    private val card: MobileMarketCard,
) : () -> Unit {
    override fun invoke() = onMarketClick(card.id)
}
