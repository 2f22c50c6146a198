/*
 * A content-type function that returns null for every item, whatever the argument.
 */
package top.role.android.feature.chat.conversation

object ChatMessageItemNullContentType : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
