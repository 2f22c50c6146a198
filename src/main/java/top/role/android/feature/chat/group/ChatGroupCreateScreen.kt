/*
 * Creates a group chat: a title field, the user's friends to pick members from, and a create
 * button that is enabled once the state allows it.
 */
package top.role.android.feature.chat.group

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
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Everything drawn comes from state, and every edit, toggle, create or retry goes out through a
 * callback, so the caller owns the title, the selection and the loading flags.
 */
@Composable
fun ChatGroupCreateScreen(
    state: ChatGroupCreateUiState,
    onTitleChange: (String) -> Unit,
    onToggleMember: (String) -> Unit,
    onCreateGroup: () -> Unit,
    onRetry: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = state.title,
            onValueChange = onTitleChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            label = { Text("群名称") },
            singleLine = true,
        )
        // The count reads selectedUserIds.size, so it follows each toggle; with three friends
        // ticked it shows 3.
        Text(
            text = "选择成员（已选 ${state.selectedUserIds.size} 人）",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            fontWeight = FontWeight.SemiBold,
        )
        HorizontalDivider()
        // weight(1f) gives the friend list all the height left after the title field, header and
        // divider. This keeps the error row and the create button at the bottom however long the
        // list is.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            when {
                // The spinner shows only while loading with no friends yet. A reload with friends
                // already present keeps the list on screen instead of blanking it.
                state.loading && state.friends.isEmpty() -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }

                // Reached when not loading and the list is empty. An empty result and a failed
                // first load both show this text, and any error appears in the row below.
                state.friends.isEmpty() -> Text(
                    text = "暂无好友",
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )

                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Rows are keyed by userId, so each row keeps its identity when the friend
                    // list reorders or grows.
                    items(state.friends, key = { friend -> friend.user.userId }) { friend ->
                        val user = friend.user
                        // A friend counts as picked when its id is in selectedUserIds. The tick
                        // and the header count read the same set, so they agree.
                        val selected = user.userId in state.selectedUserIds
                        // selectable is disabled while creating, so members cannot change once the
                        // create request has started. A tap sends the row's id to onToggleMember,
                        // which decides whether it is added or removed.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .selectable(
                                    selected = selected,
                                    enabled = !state.creating,
                                    onClick = { onToggleMember(user.userId) },
                                )
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The row handles the click, so the checkbox has no handler of its own.
                            Checkbox(checked = selected, onCheckedChange = null)
                            Spacer(Modifier.width(10.dp))
                            Text(text = user.displayName, maxLines = 1)
                        }
                    }
                }
            }
        }
        // The error row appears only when errorMessage is non-null. Its retry goes to onRetry for
        // whatever failed.
        state.errorMessage?.let { error ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets a long message wrap while the retry button keeps its own width
                // at the end.
                Text(
                    text = error,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                TextButton(onClick = onRetry) { Text("重试") }
            }
        }
        // Whether creating is allowed is left to state.canCreate, so any rule on the title or the
        // members lives with the state, not here.
        Button(
            onClick = onCreateGroup,
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            enabled = state.canCreate,
        ) {
            // While creating, the label is swapped for a small spinner inside the button, so the
            // button stays in place.
            if (state.creating) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Text("创建群聊")
            }
        }
    }
}
