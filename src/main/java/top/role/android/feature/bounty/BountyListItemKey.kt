/*
 * Turns a per-item key function into an index lookup over the captured items.
 */
package top.role.android.feature.bounty

// Item key for the bounty list: maps an index to the key of the item at that index.
internal class BountyListItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Any?) -> Any? {
    operator fun invoke(index: Int): Any? = key(items[index])

    /**
     * Non-numeric indices fail the cast.
     */
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())
}
