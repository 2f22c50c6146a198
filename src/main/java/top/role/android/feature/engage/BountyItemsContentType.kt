package top.role.android.feature.engage

import top.role.android.core.model.engage.MobileBountyCard

/** Maps a list index to the content type of the bounty item at that index. */
class BountyItemsContentType(
  private val contentType: Function1<MobileBountyCard, Any?>,
  private val items: List<MobileBountyCard>,
) : Function1<Int, Any?> {

  /**
   * The index must lie within items, or the lookup throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int) = contentType.invoke(items[index])
}
