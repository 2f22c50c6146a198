/*
 * Holds the state of the group settings screen. It works out from the loaded conversation whether
 * the current user owns the group and which friends are not yet members.
 */
package top.role.android.feature.chat.group.setting

import top.role.android.core.model.chat.MobileConversationDetail
import top.role.android.core.model.chat.MobileFriendItem

data class ChatGroupSettingsUiState(
    val loading: Boolean = true,
    val conversation: MobileConversationDetail? = null,
    val friends: List<MobileFriendItem> = emptyList(),
    val currentUserId: String? = null,
    val processing: Boolean = false,
    val errorMessage: String? = null
) {
    /**
     * This is false while currentUserId is null or no conversation is loaded. The role must
     * exactly equal "owner".
     */
    val isOwner: Boolean
        get() = currentUserId != null &&
            conversation?.members.orEmpty().any { it.userId == currentUserId && it.role == "owner" }

    val memberUserIds: Set<String>
        get() = conversation?.members.orEmpty().map { it.userId }.toSet()

    /**
     * An empty or missing member list leaves every friend available.
     */
    val availableFriends: List<MobileFriendItem>
        get() = friends.filterNot { it.user.userId in memberUserIds }
}
