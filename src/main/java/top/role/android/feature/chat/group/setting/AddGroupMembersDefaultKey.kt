/*
 * Key function that returns null for any value it is given.
 */
package top.role.android.feature.chat.group.setting

object AddGroupMembersDefaultKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
