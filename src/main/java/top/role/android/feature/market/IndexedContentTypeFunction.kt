/*
 * Maps a list index to its item's content type through the captured list.
 */
package top.role.android.feature.market

internal class IndexedContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
