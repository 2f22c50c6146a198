/*
 * Adapts a per-item content-type function to an index lookup by fetching the item from the list
 * first.
 */
package top.role.android.feature.chat.group.setting

class AddGroupMembersContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
