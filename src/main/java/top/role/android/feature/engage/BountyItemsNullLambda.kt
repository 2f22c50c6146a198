package top.role.android.feature.engage

import top.role.android.core.model.engage.MobileBountyCard

/** Default content type for bounty items: every item has none. */
object BountyItemsNullLambda : Function1<MobileBountyCard, Nothing?> {
  /**
   * Null for every card puts all bounty items in one shared content type.
   */
  override fun invoke(item: MobileBountyCard) = null
}
