/*
 * Click handler that passes the bound member's user ID to the ownership-transfer callback.
 */
package top.role.android.feature.chat.group.setting

import top.role.android.core.model.chat.MobileConversationMember

internal class ChatGroupMemberTransferAction(
    private val onTransferOwner: (String) -> Unit,
    private val member: MobileConversationMember,
) : () -> Unit {
    override fun invoke() {
        onTransferOwner(member.userId)
    }
}
