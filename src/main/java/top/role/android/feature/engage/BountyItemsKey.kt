package top.role.android.feature.engage

import top.role.android.core.model.engage.MobileBountyCard

/** Maps a list index to the key of the bounty item at that index. */
class BountyItemsKey(
  private val key: Function1<MobileBountyCard, Any>,
  private val items: List<MobileBountyCard>,
) : Function1<Int, Any> {

  /**
   * An index outside items throws IndexOutOfBoundsException; items must match the list's item
   * count.
   */
  override fun invoke(index: Int) = key.invoke(items[index])
}
