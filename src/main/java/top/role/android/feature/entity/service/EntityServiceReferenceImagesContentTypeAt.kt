/*
 * Turns a per-item content-type function into one that takes an index, looking the item up in a
 * fixed list.
 */
package top.role.android.feature.entity.service

/** Maps an item index to the content type computed for the item at that index. */
class EntityServiceReferenceImagesContentTypeAt(
    internal val contentType: (Any?) -> Any?,
    internal val items: List<*>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException before contentType is ever called.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
