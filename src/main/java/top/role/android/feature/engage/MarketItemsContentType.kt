package top.role.android.feature.engage

import top.role.android.core.model.engage.MobileMarketCard

/** Maps a list index to the content type of the market item at that index. */
class MarketItemsContentType(
  private val contentType: Function1<MobileMarketCard, Any?>,
  private val items: List<MobileMarketCard>,
) : Function1<Int, Any?> {

  /**
   * The index must lie within items, or the lookup throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int) = contentType.invoke(items[index])
}
