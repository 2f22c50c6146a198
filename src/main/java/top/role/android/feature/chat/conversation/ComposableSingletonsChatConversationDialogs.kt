/*
 * Holds fixed composable content for the conversation dialogs: a cancel label, a message-actions
 * title, reply, recall and delete-for-me labels, a white close icon, and one empty slot. Each
 * value is created once, when the object is first accessed, and the same instance is handed to
 * every caller, so passing one into a dialog creates no new lambda on each recomposition. None of
 * them reads state or parameters. The Text ones pass the library defaults explicitly and take
 * their colour and typography from the surrounding theme.
 */
package top.role.android.feature.chat.conversation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable

/** Shared composable lambdas used by the conversation dialogs. */
@Suppress("unused")
internal object `ComposableSingletons$ChatConversationDialogsKt` {
    /**
     * Renders nothing, so it can fill a parameterless composable slot that must be given but
     * should stay empty.
     */
    internal val `lambda$206006679`: @Composable () -> Unit = {
    }

    /**
     * Cancel label (取消). The RowScope receiver matches the content slot of Material 3 buttons,
     * which lay their content out in a row. A maxLines of 0x7fffffff is Int.MAX_VALUE, so the text
     * soft-wraps onto as many lines as it needs, and Clip only cuts it off if the height runs out.
     */
    internal val `lambda$1253513656`: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "取消",
            modifier = androidx.compose.ui.Modifier,
            color = androidx.compose.ui.graphics.Color.Unspecified,
            fontSize = androidx.compose.ui.unit.TextUnit.Unspecified,
            fontStyle = null,
            fontWeight = null,
            fontFamily = null,
            letterSpacing = androidx.compose.ui.unit.TextUnit.Unspecified,
            textDecoration = null,
            textAlign = null,
            lineHeight = androidx.compose.ui.unit.TextUnit.Unspecified,
            overflow = androidx.compose.ui.text.style.TextOverflow.Clip,
            softWrap = true,
            maxLines = 0x7fffffff,
            minLines = 1,
            onTextLayout = null,
        )
    }

    /**
     * Message actions title (消息操作). It has no RowScope receiver, so it suits a parameterless slot
     * such as a dialog title rather than a button row.
     */
    internal val `lambda$510368531`: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = "消息操作",
            modifier = androidx.compose.ui.Modifier,
            color = androidx.compose.ui.graphics.Color.Unspecified,
            fontSize = androidx.compose.ui.unit.TextUnit.Unspecified,
            fontStyle = null,
            fontWeight = null,
            fontFamily = null,
            letterSpacing = androidx.compose.ui.unit.TextUnit.Unspecified,
            textDecoration = null,
            textAlign = null,
            lineHeight = androidx.compose.ui.unit.TextUnit.Unspecified,
            overflow = androidx.compose.ui.text.style.TextOverflow.Clip,
            softWrap = true,
            maxLines = 0x7fffffff,
            minLines = 1,
            onTextLayout = null,
        )
    }

    /**
     * Reply label (回复), with the same explicit defaults as the cancel label.
     */
    internal val `lambda$_502495900`: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "回复",
            modifier = androidx.compose.ui.Modifier,
            color = androidx.compose.ui.graphics.Color.Unspecified,
            fontSize = androidx.compose.ui.unit.TextUnit.Unspecified,
            fontStyle = null,
            fontWeight = null,
            fontFamily = null,
            letterSpacing = androidx.compose.ui.unit.TextUnit.Unspecified,
            textDecoration = null,
            textAlign = null,
            lineHeight = androidx.compose.ui.unit.TextUnit.Unspecified,
            overflow = androidx.compose.ui.text.style.TextOverflow.Clip,
            softWrap = true,
            maxLines = 0x7fffffff,
            minLines = 1,
            onTextLayout = null,
        )
    }

    /**
     * Recall label (撤回), with the same unlimited-lines, soft-wrapping, clip-on-overflow settings.
     */
    internal val `lambda$_1313004915`: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "撤回",
            modifier = androidx.compose.ui.Modifier,
            color = androidx.compose.ui.graphics.Color.Unspecified,
            fontSize = androidx.compose.ui.unit.TextUnit.Unspecified,
            fontStyle = null,
            fontWeight = null,
            fontFamily = null,
            letterSpacing = androidx.compose.ui.unit.TextUnit.Unspecified,
            textDecoration = null,
            textAlign = null,
            lineHeight = androidx.compose.ui.unit.TextUnit.Unspecified,
            overflow = androidx.compose.ui.text.style.TextOverflow.Clip,
            softWrap = true,
            maxLines = 0x7fffffff,
            minLines = 1,
            onTextLayout = null,
        )
    }

    /**
     * Delete-for-myself-only label (仅自己删除). As the longest label here, it is the one most likely
     * to wrap under the unlimited maxLines in a narrow button.
     */
    internal val `lambda$216314783`: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "仅自己删除",
            modifier = androidx.compose.ui.Modifier,
            color = androidx.compose.ui.graphics.Color.Unspecified,
            fontSize = androidx.compose.ui.unit.TextUnit.Unspecified,
            fontStyle = null,
            fontWeight = null,
            fontFamily = null,
            letterSpacing = androidx.compose.ui.unit.TextUnit.Unspecified,
            textDecoration = null,
            textAlign = null,
            lineHeight = androidx.compose.ui.unit.TextUnit.Unspecified,
            overflow = androidx.compose.ui.text.style.TextOverflow.Clip,
            softWrap = true,
            maxLines = 0x7fffffff,
            minLines = 1,
            onTextLayout = null,
        )
    }

    /**
     * Close icon whose description 关闭 (close) is what accessibility services read out. The tint is
     * fixed to white instead of following LocalContentColor, so it stays white whatever the theme
     * or container colour.
     */
    internal val `lambda$2083133018`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.Close,
            contentDescription = "关闭",
            modifier = androidx.compose.ui.Modifier,
            tint = androidx.compose.ui.graphics.Color.White,
        )
    }
}
