/*
 * Turns a per-item content-type function into an index lookup over the captured items.
 */
package top.role.android.feature.bounty

// Item content type for the bounty list: maps an index to the content type of the item at that index.
internal class BountyListItemContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<*>,
) : (Any?) -> Any? {
    operator fun invoke(index: Int): Any? = contentType(items[index])

    /**
     * Numeric indices are truncated, so 2.7 reads item 2.
     */
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())
}
