/*
 * Renders the chat friends tab from a ChatFriendsUiState snapshot and forwards user actions as
 * callbacks carrying string ids, keeping no state of its own. ChatFriendsScreen picks between a
 * full-screen spinner and one scrolling list holding the invites section, the friends section and
 * an optional error footer. Rows for invites and friends share the private avatar and user-info
 * composables, so both show a user the same way. All data changes come from the caller passing a
 * new state; the callbacks here only report clicks.
 */
package top.role.android.feature.chat.friends

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import top.role.android.core.model.chat.MobileChatUserMeta
import top.role.android.core.model.chat.MobileFriendInviteDirection
import top.role.android.core.model.chat.MobileFriendInviteItem
import top.role.android.core.model.chat.MobileFriendItem

@Composable
fun ChatFriendsScreen(
    state: ChatFriendsUiState,
    onAcceptInvite: (String) -> Unit,
    onRejectInvite: (String) -> Unit,
    onFriendClick: (String) -> Unit,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The spinner replaces everything only while the first friends page is missing; once
        // friends exist, a reload keeps showing the old list. Pending invites are also hidden in
        // this case, since nothing below runs.
        if (state.loading && state.friends.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
            // This leaves the Column content lambda early, so the LazyColumn below is never
            // composed while the spinner shows.
            return@Column
        }
        // Invites, friends and the error footer share one lazy list, so keys from both keyed
        // sections must be unique across the whole list. Compose rejects a key used twice, for
        // example an inviteId equal to a friendshipId.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            if (state.invites.isNotEmpty()) {
                item {
                    ChatFriendsSectionTitle("好友邀请")
                }
                // Each invite is keyed by inviteId and passes that id back on accept or reject.
                // processing is passed as false here, so both buttons stay enabled.
                items(state.invites, key = { it.inviteId }) { invite ->
                    ChatFriendInviteRow(
                        item = invite,
                        processing = false,
                        onAccept = { onAcceptInvite(invite.inviteId) },
                        onReject = { onRejectInvite(invite.inviteId) },
                    )
                }
            }
            // This title always shows, even when the empty-state text follows it.
            item {
                ChatFriendsSectionTitle("我的好友")
            }
            if (state.friends.isEmpty()) {
                item {
                    Text(
                        text = "暂无好友，可在联系人页面搜索并添加。",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            } else {
                // A friend row reports the other user's userId, not the friendshipId used as its
                // key.
                items(state.friends, key = { it.friendshipId }) { friend ->
                    ChatFriendRow(
                        item = friend,
                        loading = false,
                        onClick = { onFriendClick(friend.user.userId) },
                    )
                }
            }
            // The error footer comes after the lists, so a failed refresh shows its message and
            // retry button beneath data that is still displayed.
            if (state.errorMessage != null) {
                item {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = state.errorMessage,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        TextButton(
                            onClick = onRetry,
                            content = {
                                Text("重试")
                            },
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun ChatFriendsSectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelLarge,
    )
}

/**
 * While loading is true, the row stops taking clicks and its trailing chevron becomes a small
 * spinner.
 */
@Composable
internal fun ChatFriendRow(
    item: MobileFriendItem,
    loading: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = loading.not(), onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChatFriendAvatar(item.user)
        Spacer(modifier = Modifier.width(12.dp))
        ChatFriendUserInfo(
            user = item.user,
            modifier = Modifier.weight(1f),
        )
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                imageVector = Icons.Filled.ChevronRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
internal fun ChatFriendInviteRow(
    item: MobileFriendInviteItem,
    processing: Boolean,
    onAccept: () -> Unit,
    onReject: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ChatFriendAvatar(item.user)
            Spacer(modifier = Modifier.width(12.dp))
            ChatFriendUserInfo(item.user, Modifier.weight(1f))
        }
        // A message that is null, empty or only whitespace shows no line at all.
        item.message.takeIf { it.isNullOrBlank().not() }?.let { msg ->
            Text(
                text = msg,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Only incoming invites get action buttons. Outgoing invites show a waiting note and never
        // call onAccept or onReject.
        when (item.direction) {
            MobileFriendInviteDirection.Incoming -> {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Button(
                        onClick = onAccept,
                        enabled = processing.not(),
                        content = {
                            Text("接受")
                        },
                    )
                    TextButton(
                        onClick = onReject,
                        enabled = processing.not(),
                        content = {
                            Text("拒绝")
                        },
                    )
                    // While processing, both buttons are disabled and a small spinner appears
                    // after them, which blocks a second tap during a request.
                    if (processing) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp,
                        )
                    }
                }
            }
            MobileFriendInviteDirection.Outgoing -> {
                Text(
                    text = "等待对方处理",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
private fun ChatFriendAvatar(user: MobileChatUserMeta) {
    // A blank URL counts as missing, so the placeholder icon shows instead of an image request for
    // an empty string.
    val avatarUrl = user.avatarUrl?.takeIf { it.isNotBlank() }
    if (avatarUrl != null) {
        // The image is cropped to fill a 42 dp circle. The placeholder box uses the same size, so
        // rows stay aligned whether or not an avatar exists.
        AsyncImage(
            model = avatarUrl,
            contentDescription = user.displayName,
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    } else {
        Box(modifier = Modifier.size(42.dp), contentAlignment = Alignment.Center) {
            Icon(imageVector = Icons.Filled.Person, contentDescription = null)
        }
    }
}

@Composable
private fun ChatFriendUserInfo(
    user: MobileChatUserMeta,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = user.displayName,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The number line shows only for positive values. Zero, negative numbers and NaN (NaN >
        // 0.0 is false) all hide it.
        if (user.number > 0.0) {
            Text(
                text = formatPublicUserNumber(user.number),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The number is turned into a public label by cutting off any fraction and adding the "U" prefix.
 * For example, 12345.9 becomes "U12345".
 */
private fun formatPublicUserNumber(number: Double): String {
    // toLong truncates toward zero, and the caller only passes positive values, so the result is
    // never negative. Values beyond the Long range clamp to Long.MAX_VALUE.
    val rounded = number.toLong()
    return "U$rounded"
}
