/*
 * Supplies the two icons for the conversation screen's top bar, a back arrow and a group-info
 * icon. Each is held as one reused lambda and carries a spoken description for accessibility.
 */
package top.role.android.feature.chat.conversation

import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.runtime.Composable

/** Shared composable lambdas used by the conversation screen's top bar. */
@Suppress("unused")
internal object `ComposableSingletons$ChatConversationScreenKt` {
    /**
     * The AutoMirrored arrow flips in right-to-left layouts; its description 返回 means back.
     */
    internal val `lambda$173418012`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            modifier = androidx.compose.ui.Modifier,
        )
    }

    /**
     * Outlined Groups icon, described as 群聊信息, group chat info.
     */
    internal val `lambda$_1539138674`: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Outlined.Groups,
            contentDescription = "群聊信息",
            modifier = androidx.compose.ui.Modifier,
        )
    }
}
