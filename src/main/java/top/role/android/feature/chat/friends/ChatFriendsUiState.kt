/*
 * Holds the friends screen's state: loading flag, friend and invite lists, in-progress ids and an
 * optional error message.
 */
package top.role.android.feature.chat.friends

import top.role.android.core.model.chat.MobileFriendInviteItem
import top.role.android.core.model.chat.MobileFriendItem

/**
 * Starts loading with empty lists; rows show progress only when their id equals processingInviteId
 * or openingUserId, so null means none.
 */
data class ChatFriendsUiState(
    val loading: Boolean = true,
    val friends: List<MobileFriendItem> = emptyList(),
    val invites: List<MobileFriendInviteItem> = emptyList(),
    val processingInviteId: String? = null,
    val openingUserId: String? = null,
    val errorMessage: String? = null,
)
