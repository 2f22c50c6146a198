/*
 * Provides the message list's load-earlier-messages label (加载更早消息), held in an object so that the
 * same lambda instance is reused on every composition.
 */
package top.role.android.feature.chat.conversation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Shared composable lambdas used by the conversation message list. */
@Suppress("unused")
internal object `ComposableSingletons$ChatConversationMessagesKt` {
    /**
     * This label also passes style = bodySmall, read from MaterialTheme during composition.
     * Because fontSize, colour and the other overrides are Unspecified or null, the small body
     * style supplies those values.
     */
    internal val `lambda$_787348971`: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "加载更早消息",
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
            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
        )
    }
}
