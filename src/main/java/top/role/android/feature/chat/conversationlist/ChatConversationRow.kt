/*
 * One conversation in the chat list: avatar, title, last message, time and unread count. A tap
 * opens it; a long press offers to delete it from this user's list.
 */
package top.role.android.feature.chat.conversationlist

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import top.role.android.core.model.chat.MobileConversationKind
import top.role.android.core.model.chat.MobileConversationListItem
import top.role.android.feature.chat.conversation.formatMessageTime

/**
 * combinedClickable needs this opt-in. The row keeps its own menu flag, and a delete is reached
 * only through that menu, never by a plain tap.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChatConversationRow(
    item: MobileConversationListItem,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    // The flag is remembered per row, so the menu closes if the row leaves composition.
    var menuExpanded by remember { mutableStateOf(false) }
    // The Box holds the row and its dropdown together, so the menu is anchored to this row.
    Box {
        // A tap calls onClick; a long press only opens the menu.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(onClick = onClick, onLongClick = { menuExpanded = true })
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Copied to a local so the null check below holds for the value passed to AsyncImage.
            val avatarUrl = item.displayAvatarUrl
            if (avatarUrl != null) {
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = item.displayTitle,
                    modifier = Modifier
                        .size(42.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Without an avatar a 42 dp icon keeps the same width. Group conversations get the
                // group icon and every other kind gets the person icon.
                Box(modifier = Modifier.size(42.dp), contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = if (item.kind == MobileConversationKind.Group) Icons.Filled.Groups else Icons.Filled.Person,
                        contentDescription = null,
                    )
                }
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.displayTitle,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The second line appears only when a subtitle is present; otherwise the title
                // sits alone.
                item.subtitle?.let { subtitle ->
                    Text(
                        text = subtitle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The time shows only when lastMessageAt is set, and formatMessageTime from the
                // conversation screen formats it.
                item.lastMessageAt?.let { time ->
                    Text(
                        text = formatMessageTime(time),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The badge needs both the unread flag and a positive count, so unread with a
                // count of 0.0 shows nothing. The count is a Double: 3.0 shows "3", 2.7 truncates
                // to "2" through toLong, and 150.0 shows "99+".
                if (item.unread && item.unreadCount > 0.0) {
                    Text(
                        text = if (item.unreadCount > 99.0) "99+" else item.unreadCount.toLong().toString(),
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.error)
                            .padding(horizontal = 6.dp),
                        color = MaterialTheme.colorScheme.onError,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        // Dismissing clears the flag. Choosing delete closes the menu before calling onDelete, so
        // the menu does not stay open if the row remains.
        DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
            DropdownMenuItem(
                text = { Text("删除会话") },
                onClick = {
                    menuExpanded = false
                    onDelete()
                },
            )
        }
    }
    // The divider is emitted after the Box, as a sibling in the caller's layout, so every row is
    // followed by one line.
    HorizontalDivider()
}
