/*
 * Renders a user search screen: a query field with a Search button, an optional error line, and
 * then either a centered spinner while loading or a lazy list of result rows. All data comes in
 * through ChatFriendLookupUiState, and every user action goes out through a callback, so the
 * screen holds no state of its own. Each row picks its trailing control from the result's
 * relation. The shared sendingUserId marks one row as sending and disables the buttons on all rows
 * until it clears.
 */
package top.role.android.feature.chat.friendlookup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import top.role.android.core.model.chat.MobileFriendLookupItem
import top.role.android.core.model.chat.MobileFriendRelation

/**
 * Slot contents are created once at top level, and each call site passes these same lambda
 * instances rather than building new ones inline.
 */
private val searchPlaceholder: (@Composable () -> Unit) =
    @Composable {
        Text("搜索用户编号或名称")
    }
private val clearIcon: (@Composable () -> Unit) =
    @Composable {
        Icon(imageVector = Icons.Default.Clear, contentDescription = "清空")
    }
/**
 * These button slots take a RowScope receiver because Button and OutlinedButton lay out their
 * content in a Row.
 */
private val searchButton: (@Composable RowScope.() -> Unit) =
    @Composable {
        Text("搜索")
    }
private val chatButton: (@Composable RowScope.() -> Unit) =
    @Composable {
        Text("聊天")
    }
private val addButton: (@Composable RowScope.() -> Unit) =
    @Composable {
        Text("添加")
    }

/**
 * Finds users by number or name and offers, per result, a chat with a friend or an invite to
 * anyone else. Pending invites and the user themself show a label instead.
 */
@Composable
fun ChatFriendLookupScreen(
    state: ChatFriendLookupUiState,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClearQuery: () -> Unit,
    onSendInvite: (String) -> Unit,
    onOpenConversation: (String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = state.queryText,
                onValueChange = onQueryChange,
                modifier = Modifier.weight(1f),
                placeholder = searchPlaceholder,
                trailingIcon = if (state.queryText.isNotEmpty()) {
                    { IconButton(onClick = onClearQuery, content = clearIcon) }
                } else {
                    null
                },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            )
            Button(
                onClick = onSearch,
                enabled = state.queryText.isNotBlank() && !state.loading,
                content = searchButton,
            )
        }
        // The error line sits above both the spinner and the result list, so it stays visible in
        // either state.
        state.errorMessage?.let { error ->
            Text(
                text = error,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (state.loading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // This early exit from the Column content means no list is composed while loading. Any
            // results still held in state are hidden until loading becomes false.
            return@Column
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by userId, and LazyColumn requires those keys to be unique. While any
            // invite is sending, sendingUserId is non-null, so every row gets enabled = false and
            // only the matching row shows a spinner.
            items(state.results, key = { it.user.userId }) { item ->
                ChatFriendLookupRow(
                    item = item,
                    sending = state.sendingUserId == item.user.userId,
                    enabled = state.sendingUserId == null,
                    onSendInvite = { onSendInvite(item.user.userId) },
                    onOpenConversation = { onOpenConversation(item.user.userId) },
                )
                // A divider follows every item, including the last one.
                HorizontalDivider()
            }
        }
    }
}

/**
 * Lays out one result as an avatar, a name column and a trailing control chosen from the sending
 * flag and the relation.
 */
@Composable
private fun ChatFriendLookupRow(
    item: MobileFriendLookupItem,
    sending: Boolean,
    enabled: Boolean,
    onSendInvite: () -> Unit,
    onOpenConversation: () -> Unit,
) {
    val user = item.user
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null or blank avatar URL falls back to a Person icon in a box of the same 42dp size,
        // so names line up across rows with and without avatars.
        val avatarUrl = user.avatarUrl?.takeIf { it.isNotBlank() }
        if (avatarUrl != null) {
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
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) lets the name column take the width left over, which pushes the trailing
        // control to the end. Long names are cut to one ellipsized line.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = user.displayName,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Only a positive number is shown. It gets a "U" prefix, and toLong drops any
            // fraction, so 1024.0 becomes "U1024", while 0.0 or a negative value hides the line.
            if (user.number > 0.0) {
                Text(
                    text = "U${user.number.toLong()}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        if (sending) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            // Returning here skips the relation switch, so the small spinner replaces whatever
            // button or label the row would otherwise show.
            return@Row
        }
        // Only Friend and None produce clickable buttons, opening a chat or sending an invite, and
        // both respect the shared enabled flag. The other three relations show a static label.
        when (item.relation) {
            MobileFriendRelation.Friend -> Button(onClick = onOpenConversation, enabled = enabled, content = chatButton)
            MobileFriendRelation.None -> OutlinedButton(onClick = onSendInvite, enabled = enabled, content = addButton)
            MobileFriendRelation.OutgoingPending -> ChatFriendLookupLabel("已发送申请")
            MobileFriendRelation.IncomingPending -> ChatFriendLookupLabel("待你处理")
            MobileFriendRelation.Self -> ChatFriendLookupLabel("自己")
        }
    }
}

/**
 * Uses the same muted color and small style as the user-number line, so status labels read as
 * secondary text.
 */
@Composable
private fun ChatFriendLookupLabel(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}
