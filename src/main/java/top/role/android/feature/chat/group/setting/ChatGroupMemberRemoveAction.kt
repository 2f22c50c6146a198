/*
 * Click handler that passes the bound member's user ID to the remove callback.
 */
package top.role.android.feature.chat.group.setting

import top.role.android.core.model.chat.MobileConversationMember

internal class ChatGroupMemberRemoveAction(
    private val onRemoveMember: (String) -> Unit,
    private val member: MobileConversationMember,
) : () -> Unit {
    override fun invoke() {
        onRemoveMember(member.userId)
    }
}
