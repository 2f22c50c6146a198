/*
 * Renders the settings screen for a group chat from a ChatGroupSettingsUiState: a header with the
 * title and member count, a lazy list of members, an optional error line and a leave button.
 * Beyond three dialog flags the screen keeps no data of its own. Every change (rename, add
 * members, remove, transfer ownership, leave) goes upward through a callback, and the result comes
 * back as a new state. Owner-only controls depend on state.isOwner, and buttons that change
 * membership are disabled while state.processing is true. Each dialog clears its own flag before
 * it calls its callback, so one confirm gives one call.
 */
package top.role.android.feature.chat.group.setting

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
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import top.role.android.core.model.chat.MobileChatUserMeta
import top.role.android.core.model.chat.MobileConversationMember
import top.role.android.core.model.chat.MobileFriendItem

@Composable
fun ChatGroupSettingsScreen(
    state: ChatGroupSettingsUiState,
    onUpdateTitle: (String) -> Unit,
    onAddMembers: (List<String>) -> Unit,
    onRemoveMember: (String) -> Unit,
    onTransferOwner: (String) -> Unit,
    onLeave: () -> Unit
) {
    // Copied into a local so that the null checks below smart-cast it to non-null for the rest of
    // the function.
    val conversation = state.conversation
    // The spinner shows only while nothing has loaded yet. If a conversation is already present, a
    // reload keeps the old content on screen. Example: loading=true with conversation=null gives
    // the spinner; loading=true with a conversation gives the full list.
    if (state.loading && conversation == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }
    // Reached when loading is over and there is no conversation. It shows the state's error text,
    // or a fixed not-found text when errorMessage is null.
    if (conversation == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(state.errorMessage ?: "群聊不存在")
        }
        return
    }
    // These flags are remembered only on the path past the early returns. If the conversation
    // turns null and later comes back, they start again at false, so any open dialog closes.
    var showRenameDialog by remember { mutableStateOf(false) }
    var showAddMembersDialog by remember { mutableStateOf(false) }
    var showLeaveDialog by remember { mutableStateOf(false) }

    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = conversation.displayTitle,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    text = "${conversation.members.size} 位成员",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // Only the owner sees the rename and add-member entries. Other members see just
                // the title and count.
                if (state.isOwner) {
                    TextButton(onClick = { showRenameDialog = true }) {
                        Text("群名称", maxLines = 1)
                    }
                    TextButton(onClick = { showAddMembersDialog = true }) {
                        Text("添加成员", maxLines = 1)
                    }
                }
            }
        }
        item {
            Text(
                text = "群成员",
                modifier = Modifier.padding(16.dp),
                fontWeight = FontWeight.SemiBold
            )
        }
        item {
            HorizontalDivider()
        }
        // Rows are keyed by userId so each row's composition follows its member when the list is
        // reordered. LazyColumn requires unique keys, so two members with the same userId would
        // throw.
        items(
            conversation.members,
            key = { member -> member.userId }
        ) { member ->
            ChatGroupMemberRow(
                member = member,
                currentUserId = state.currentUserId,
                isCurrentUserOwner = state.isOwner,
                processing = state.processing,
                onRemove = { onRemoveMember(member.userId) },
                onTransferOwner = { onTransferOwner(member.userId) }
            )
        }
        // The error item comes after the member list and exists only while errorMessage is
        // non-null.
        state.errorMessage?.let { error ->
            item {
                Text(
                    error,
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.error
                )
            }
        }
        item {
            // This button only opens the confirmation dialog. It is disabled while another
            // operation is processing.
            Button(
                onClick = { showLeaveDialog = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                enabled = !state.processing,
            ) {
                Text("退出群聊")
            }
        }
    }
    if (showRenameDialog) {
        // The dialog starts from the title currently shown, not from any earlier edit.
        RenameGroupDialog(
            initialTitle = conversation.displayTitle,
            onDismiss = { showRenameDialog = false },
            onConfirm = { title ->
                showRenameDialog = false
                onUpdateTitle(title)
            }
        )
    }
    if (showAddMembersDialog) {
        // The friend list is passed as it is. Any exclusion of people who are already members has
        // to happen in the state.
        AddGroupMembersDialog(
            friends = state.availableFriends,
            onDismiss = { showAddMembersDialog = false },
            onConfirm = { userIds ->
                showAddMembersDialog = false
                onAddMembers(userIds)
            }
        )
    }
    if (showLeaveDialog) {
        // For the owner, this dialog only explains that ownership must be transferred first.
        // Dismissing it is the only action offered.
        AlertDialog(
            onDismissRequest = { showLeaveDialog = false },
            confirmButton = {
                // The owner has to transfer ownership first, so no confirm action is offered.
                if (!state.isOwner) {
                    TextButton(
                        onClick = {
                            showLeaveDialog = false
                            onLeave()
                        }
                    ) {
                        Text("退出")
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showLeaveDialog = false }) { Text("取消") }
            },
            title = { Text("退出群聊") },
            text = {
                Text(
                    if (state.isOwner) "群主需要先将群主转让给其他成员，才能退出群聊。"
                    else "确定退出这个群聊吗？"
                )
            }
        )
    }
}

@Composable
private fun RenameGroupDialog(
    initialTitle: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // Keyed on initialTitle, so if the shown title changes while the dialog is open, the typed
    // text resets to the new title.
    var title by remember(initialTitle) { mutableStateOf(initialTitle) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(title) },
                enabled = title.isNotBlank()
            ) {
                Text("保存")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text("群名称") },
        text = {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                label = { Text("名称") },
                singleLine = true
            )
        }
    )
}

@Composable
private fun AddGroupMembersDialog(
    friends: List<MobileFriendItem>,
    onDismiss: () -> Unit,
    onConfirm: (List<String>) -> Unit
) {
    // Holds the chosen userIds. The remember has no key, so the selection lasts as long as the
    // dialog stays on screen and starts empty each time it opens.
    val selected = remember { mutableStateOf(emptySet<String>()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(selected.value.toList()) },
                enabled = selected.value.isNotEmpty()
            ) {
                Text("添加")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text("添加成员") },
        text = {
            if (friends.isEmpty()) {
                Text("没有可添加的好友")
            } else {
                LazyColumn {
                    items(
                        friends,
                        key = { friend -> friend.user.userId }
                    ) { friend ->
                        val user = friend.user
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .selectable(
                                    selected = user.userId in selected.value,
                                    onClick = {
                                        selected.value = selected.value.toMutableSet().also { userIds ->
                                            if (!userIds.add(user.userId)) {
                                                userIds.remove(user.userId)
                                            }
                                        }
                                    }
                                )
                                .padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // With onCheckedChange null the checkbox takes no clicks of its own.
                            // The row's selectable modifier handles every tap and drives the
                            // checked mark.
                            Checkbox(
                                checked = user.userId in selected.value,
                                onCheckedChange = null
                            )
                            Spacer(Modifier.width(10.dp))
                            // The weight gives the name the width left over, and maxLines=1 keeps
                            // long names to one line.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(text = user.displayName, maxLines = 1)
                            }
                        }
                    }
                }
            }
        }
    )
}

/**
 * Draws one member line: avatar, name (with a fixed fallback when user is null), owner and self
 * badges, and owner-only action buttons. Actions are sent straight through the callbacks with no
 * confirmation step.
 */
@Composable
internal fun ChatGroupMemberRow(
    member: MobileConversationMember,
    currentUserId: String?,
    isCurrentUserOwner: Boolean,
    processing: Boolean,
    onRemove: () -> Unit,
    onTransferOwner: () -> Unit
) {
    val user = member.user
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ChatGroupMemberAvatar(user = user)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = user?.displayName ?: "用户",
                fontWeight = FontWeight.Medium
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Role is compared with the literal "owner". Any other value, including null,
                // shows no owner badge.
                if (member.role == "owner") {
                    Text("群主", style = MaterialTheme.typography.bodySmall)
                }
                // When currentUserId is null no row gets the self badge, and no row is treated as
                // the viewer.
                if (member.userId == currentUserId) {
                    Text("我", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // Buttons appear only if the viewer owns the group, the row is not the viewer's own, and
        // the row is not the owner. Example: owner A sees both buttons on member B but none on A.
        // A non-owner sees none on any row.
        if (isCurrentUserOwner && member.userId != currentUserId && member.role != "owner") {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                TextButton(
                    onClick = onTransferOwner,
                    enabled = !processing
                ) {
                    Text("设为群主")
                }
                TextButton(
                    onClick = onRemove,
                    enabled = !processing
                ) {
                    Text("移除")
                }
            }
        }
    }
}

/**
 * Shows the member's picture when there is a usable URL, otherwise a person icon. Both fill the
 * same 42dp square, so rows line up.
 */
@Composable
private fun ChatGroupMemberAvatar(user: MobileChatUserMeta?) {
    // A blank URL is treated the same as a missing one and falls back to the icon.
    val avatarUrl = user?.avatarUrl?.takeIf { it.isNotBlank() }
    if (avatarUrl != null) {
        // The display name serves as the image's accessibility description. The icon fallback has
        // none.
        AsyncImage(
            model = avatarUrl,
            contentDescription = user?.displayName,
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )
    } else {
        Box(modifier = Modifier.size(42.dp), contentAlignment = Alignment.Center) {
            Icon(Icons.Default.Person, contentDescription = null)
        }
    }
}
