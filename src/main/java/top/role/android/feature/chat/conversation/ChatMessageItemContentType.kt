/*
 * Turns a content-type function over strings into an index-based one; null results pass through
 * unchanged.
 */
package top.role.android.feature.chat.conversation

class ChatMessageItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])

}
