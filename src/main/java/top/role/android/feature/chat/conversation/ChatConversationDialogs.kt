/*
 * Defines the message-actions dialog's fixed content as top-level composable lambdas, so each one
 * is built once and shared by every caller instead of being recreated at each call site.
 */
package top.role.android.feature.chat.conversation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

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
