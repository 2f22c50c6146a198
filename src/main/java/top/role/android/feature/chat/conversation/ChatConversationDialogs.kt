/*
 * Defines the message-actions dialog's fixed content as top-level composable lambdas, so each one
 * is built once and shared by every caller instead of being recreated at each call site.
 */
package top.role.android.feature.chat.conversation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import top.role.android.core.model.chat.MobileChatMessage

// ── 消息操作 ─────────────────────────────────────────────────

val dialogPlaceholderLambda: @Composable () -> Unit = {}

val messageActionsTitleLambda: @Composable () -> Unit = {
    Text("消息操作")
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons, so these labels can be
 * passed straight in as button content.
 */
val replyButtonLambda: @Composable RowScope.() -> Unit = {
    Text("回复")
}

val recallButtonLambda: @Composable RowScope.() -> Unit = {
    Text("撤回")
}

val deleteForSelfButtonLambda: @Composable RowScope.() -> Unit = {
    Text("仅自己删除")
}

val cancelButtonLambda: @Composable RowScope.() -> Unit = {
    Text("取消")
}

val closeIconLambda: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "关闭", tint = Color.White)
}

/**
 * Actions for a long-pressed message: reply, recall (own messages only), delete for me, and
 * cancel. A recalled message offers neither reply nor recall. While saving, every action waits.
 */
@Composable
internal fun ChatMessageActionDialog(
    message: MobileChatMessage,
    saving: Boolean,
    onDismiss: () -> Unit,
    onReply: () -> Unit,
    onRecall: () -> Unit,
    onDeleteForMe: () -> Unit,
) {
    val active = message.deletedAt == null
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = dialogPlaceholderLambda,
        dismissButton = {
            TextButton(onClick = onDismiss, content = cancelButtonLambda)
        },
        title = messageActionsTitleLambda,
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                if (active) {
                    TextButton(onClick = onReply, enabled = !saving, content = replyButtonLambda)
                }
                if (active && message.mine) {
                    TextButton(onClick = onRecall, enabled = !saving, content = recallButtonLambda)
                }
                TextButton(onClick = onDeleteForMe, enabled = !saving, content = deleteForSelfButtonLambda)
            }
        },
    )
}

/**
 * Full-screen preview of one chat image on a black backdrop, fetched as the original variant,
 * with a close button in the top corner.
 */
@Composable
internal fun ChatFullScreenImageDialog(
    messageId: String,
    imagePreviewRepository: ChatImagePreviewRepository,
    onDismiss: () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
        ) {
            ChatImagePreview(
                imageId = messageId,
                kind = "original",
                repository = imagePreviewRepository,
                modifier = Modifier.fillMaxSize(),
                contentDescription = "聊天图片",
                contentScale = ContentScale.Fit,
            )
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
                content = closeIconLambda,
            )
        }
    }
}
