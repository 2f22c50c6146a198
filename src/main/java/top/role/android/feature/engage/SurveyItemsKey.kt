package top.role.android.feature.engage

import top.role.android.core.model.engage.MobileSurveyCard

/** Maps a list index to the key of the survey item at that index. */
class SurveyItemsKey(
  private val key: Function1<MobileSurveyCard, Any>,
  private val items: List<MobileSurveyCard>,
) : Function1<Int, Any> {

  /**
   * An index outside items throws IndexOutOfBoundsException; items must match the list's item
   * count.
   */
  override fun invoke(index: Int) = key.invoke(items[index])
}
