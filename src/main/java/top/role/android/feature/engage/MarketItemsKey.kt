package top.role.android.feature.engage

import top.role.android.core.model.engage.MobileMarketCard

/** Maps a list index to the key of the market item at that index. */
class MarketItemsKey(
  private val key: Function1<MobileMarketCard, Any>,
  private val items: List<MobileMarketCard>,
) : Function1<Int, Any> {

  /**
   * An index outside items throws IndexOutOfBoundsException; items must match the list's item
   * count.
   */
  override fun invoke(index: Int) = key.invoke(items[index])
}
