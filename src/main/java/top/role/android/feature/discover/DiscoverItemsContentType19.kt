/*
 * Maps a list index to the content type computed from that item.
 */
package top.role.android.feature.discover

class DiscoverItemsContentType19(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
