/*
 * Draws one group member in a lazy list as a member row followed by a divider. The current user,
 * ownership and the processing flag come from the settings UI state. The remove and transfer
 * handlers bind their callbacks to this member's user ID.
 */
package top.role.android.feature.chat.group.setting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import top.role.android.core.model.chat.MobileConversationMember

class ChatGroupMemberItemContent(
    private val items: List<Any?>,
    private val state: ChatGroupSettingsUiState,
    private val onRemoveMember: (String) -> Unit,
    private val onTransferOwner: (String) -> Unit,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The item here must be a MobileConversationMember, or the cast throws.
        val member = items[index] as MobileConversationMember
        ChatGroupMemberRow(
            member = member,
            currentUserId = state.currentUserId,
            isCurrentUserOwner = state.isOwner,
            processing = state.processing,
            onRemove =
                remember(onRemoveMember, member) {
                    ChatGroupMemberRemoveAction(onRemoveMember, member)
                },
            onTransferOwner =
                remember(onTransferOwner, member) {
                    ChatGroupMemberTransferAction(onTransferOwner, member)
                },
        )
        HorizontalDivider()
    }
}
