/*
 * Turns a per-item key function into one that takes a list index.
 */
package top.role.android.feature.market

internal class IndexedKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
