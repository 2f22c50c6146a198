package top.role.android.feature.chat.friends

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import top.role.android.core.model.chat.MobileFriendInviteItem

/** One row per invite, each followed by a divider; the row shows progress while its invite is being processed. */
internal fun LazyListScope.inviteItemContent(
    items: List<MobileFriendInviteItem>,
    state: ChatFriendsUiState,
    onAcceptInvite: (String) -> Unit,
    onRejectInvite: (String) -> Unit,
) {
    // No key is given, so rows are tracked by position. A row is busy only when processingInviteId
    // equals its inviteId; when it is null, every row stays idle.
    items(items) { invite ->
        ChatFriendInviteRow(
            invite,
            state.processingInviteId == invite.inviteId,
            { onAcceptInvite(invite.inviteId) },
            { onRejectInvite(invite.inviteId) },
        )
        // Every row gets a divider, the last one too.
        HorizontalDivider()
    }
}
