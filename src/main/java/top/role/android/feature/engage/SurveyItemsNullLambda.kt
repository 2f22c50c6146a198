package top.role.android.feature.engage

import top.role.android.core.model.engage.MobileSurveyCard

/** Default content type for survey items: every item has none. */
object SurveyItemsNullLambda : Function1<MobileSurveyCard, Nothing?> {
  /**
   * Null for every card puts all survey items in one shared content type.
   */
  override fun invoke(item: MobileSurveyCard) = null
}
