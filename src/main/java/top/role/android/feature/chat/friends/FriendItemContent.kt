package top.role.android.feature.chat.friends

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import top.role.android.core.model.chat.MobileFriendItem

/** One row per friend, each followed by a divider; the row shows progress while its chat is being opened. */
internal fun LazyListScope.friendItemContent(
    items: List<MobileFriendItem>,
    state: ChatFriendsUiState,
    onFriendClick: (String) -> Unit,
) {
    // Only the row whose userId equals openingUserId shows progress. When it is null, every row
    // stays idle.
    items(items) { friend ->
        ChatFriendRow(
            friend,
            state.openingUserId == friend.user.userId,
            { onFriendClick(friend.user.userId) },
        )
        // The last row also gets a divider.
        HorizontalDivider()
    }
}
