/*
 * The comment area under reading content: a title with the comment count, an input with a reply
 * banner when answering a comment, the error of the last action, and the list of comments, each
 * with like, reply and (when allowed) delete actions. Deleting asks for confirmation first. The
 * input is shown only when canComment, and the list only when showComments.
 */
package top.role.android.feature.reading.comment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Builds the comment section from state passed in, and every action goes out through a callback.
 * The only state it owns is the comment waiting for delete confirmation.
 */
@Composable
fun ContentCommentSection(
    state: ContentCommentUiState,
    commentCount: Double?,
    canComment: Boolean,
    showComments: Boolean,
    onInputChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onReply: (ContentCommentItem) -> Unit,
    onCancelReply: () -> Unit,
    onLike: (ContentCommentItem) -> Unit,
    onDelete: (ContentCommentItem) -> Unit,
    onClearError: () -> Unit,
) {
    // Holds the comment the user asked to delete, and null means no dialog. Row delete buttons
    // only set this value; onDelete runs from the dialog's confirm button.
    var pendingDelete by remember { mutableStateOf<ContentCommentItem?>(null) }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The count arrives as a Double and toInt drops any fraction. For example, 12.0 gives "评论
        // 12" and a null count gives just "评论".
        Text(
            text = commentCount?.let { "评论 ${it.toInt()}" } ?: "评论",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // With canComment false, both the reply banner and the input are hidden even if replyingTo
        // is set. The same flag hides each row's reply button.
        if (canComment) {
            state.replyingTo?.let { target ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "回复 ${target.authorName.orEmpty()}",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    TextButton(onClick = onCancelReply) {
                        Text("取消", style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // The field is disabled while isSubmitting is true. Whether send is enabled comes only
            // from state.canSubmit.
            OutlinedTextField(
                value = state.inputText,
                onValueChange = onInputChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("写下你的评论") },
                enabled = !state.isSubmitting,
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                Button(onClick = onSubmit, enabled = state.canSubmit) { Text("发送") }
            }
        }
        // The error line shows whether or not the input or list is shown. Only onClearError
        // removes it.
        state.errorMessage?.let { message ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = message,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
                TextButton(onClick = onClearError) {
                    Text("关闭", style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        if (showComments) {
            // Hidden comments are removed before any check. A list made only of hidden comments is
            // treated as empty.
            val comments = state.comments.filterNot { it.hidden }
            when {
                // The spinner shows only while loading with nothing visible. A reload that already
                // has visible comments keeps showing them instead.
                state.isLoading && comments.isEmpty() -> CircularProgressIndicator(Modifier.padding(8.dp))
                comments.isEmpty() -> Text(
                    text = "暂无评论",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> comments.forEach { comment ->
                    HorizontalDivider()
                    // Each row's busy flags come from id membership in likingCommentIds and
                    // deletingCommentIds. Like and delete are disabled per comment, not for the
                    // whole list.
                    CommentRow(
                        comment = comment,
                        isLiking = comment.id in state.likingCommentIds,
                        isDeleting = comment.id in state.deletingCommentIds,
                        canReply = canComment,
                        onLike = { onLike(comment) },
                        onReply = { onReply(comment) },
                        onDelete = { pendingDelete = comment },
                    )
                }
            }
        }
    }

    // Confirm clears pendingDelete first and then calls onDelete with the captured comment.
    // Dismissing by tapping outside or by "取消" only clears it.
    pendingDelete?.let { comment ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = {
                Text("删除评论")
            },
            text = {
                Text("确定删除这条评论吗？删除后将不再显示。")
            },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete = null
                    onDelete(comment)
                }) {
                    Text("删除")
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) {
                    Text("取消")
                }
            },
        )
    }
}

@Composable
private fun CommentRow(
    comment: ContentCommentItem,
    isLiking: Boolean,
    isDeleting: Boolean,
    canReply: Boolean,
    onLike: () -> Unit,
    onReply: () -> Unit,
    onDelete: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // A missing authorName falls back by authorKind: "系统" for system comments and "用户" for any
        // other kind.
        Text(
            text = comment.authorName ?: if (comment.authorKind == ContentCommentKind.system) "系统" else "用户",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(text = comment.content, style = MaterialTheme.typography.bodyMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The label shows the liked state and likeCount cut to an Int. For example, a liked
            // comment with count 3.0 shows "已赞 3".
            TextButton(onClick = onLike, enabled = !isLiking) {
                Text(
                    text = "${if (comment.myLiked) "已赞" else "赞"} ${comment.likeCount.toInt()}",
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            if (canReply) {
                TextButton(onClick = onReply) {
                    Text("回复", style = MaterialTheme.typography.labelSmall)
                }
            }
            // The delete button appears only when the comment's canDelete is true. It is disabled
            // while that comment's delete is in progress.
            if (comment.canDelete) {
                TextButton(onClick = onDelete, enabled = !isDeleting) {
                    Text("删除", color = MaterialTheme.colorScheme.error, style =
                    MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
