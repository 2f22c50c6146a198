/*
 * Turns a per-item key function into one that takes an index into a fixed list.
 */
package top.role.android.feature.entity.service

/** Maps an item index to the key computed for the item at that index. */
class EntityServiceReferenceImagesKeyAt(
    internal val key: (Any?) -> Any?,
    internal val items: List<*>,
) : (Int) -> Any? {
    /**
     * The index must lie within items or this throws; index 2 on a three-item list passes items[2]
     * to key.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
