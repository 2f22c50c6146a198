/*
 * Adapts a per-item key function to an index lookup over the list.
 */
package top.role.android.feature.chat.group.setting

class AddGroupMembersKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
