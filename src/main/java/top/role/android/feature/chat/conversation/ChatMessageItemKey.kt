/*
 * Turns a key function over emoji strings into an index-based key lookup on items.
 */
package top.role.android.feature.chat.conversation

class ChatMessageItemKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int) =
        key(items[index])

}
