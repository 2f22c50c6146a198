/*
 * Key function that returns null for any value passed in.
 */
package top.role.android.feature.chat.group.setting

object ChatGroupMemberDefaultKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
