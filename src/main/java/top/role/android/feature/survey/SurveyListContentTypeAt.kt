/*
 * Turns a per-item content-type function into a lookup by index, and passes null results through
 * unchanged.
 */
package top.role.android.feature.survey

/** Maps a list index to the content type of the item at that index. */
internal class SurveyListContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
