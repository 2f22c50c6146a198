package top.role.android.feature.engage

import top.role.android.core.model.engage.MobileSurveyCard

/** Maps a list index to the content type of the survey item at that index. */
class SurveyItemsContentType(
  private val contentType: Function1<MobileSurveyCard, Any?>,
  private val items: List<MobileSurveyCard>,
) : Function1<Int, Any?> {

  /**
   * The index must lie within items, or the lookup throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int) = contentType.invoke(items[index])
}
