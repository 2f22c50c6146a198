/*
 * Turns a per-item key function into a lookup by index over a fixed list.
 */
package top.role.android.feature.survey

/** Maps a list index to the key of the item at that index. */
internal class SurveyListKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
