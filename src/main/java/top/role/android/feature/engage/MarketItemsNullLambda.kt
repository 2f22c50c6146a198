package top.role.android.feature.engage

import top.role.android.core.model.engage.MobileMarketCard

/** Default content type for market items: every item has none. */
object MarketItemsNullLambda : Function1<MobileMarketCard, Nothing?> {
  /**
   * Null for every card puts all market items in one shared content type.
   */
  override fun invoke(item: MobileMarketCard) = null
}
