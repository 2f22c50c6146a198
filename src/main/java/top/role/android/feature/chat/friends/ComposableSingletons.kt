/*
 * Holds fixed Compose content lambdas for the friends screen. The section headers and the
 * empty-list message are LazyItemScope entries for a lazy list, and the short labels are RowScope
 * content for Row-based slots.
 */
package top.role.android.feature.chat.friends

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 好友页面中不捕获任何状态的可组合内容，作为单例共享，避免每次重组新建 lambda 实例。
 */
@Suppress("unused")
internal object ComposableSingletons {
    /**
     * Both headers delegate to ChatFriendsSectionTitle, so their look is set there and only the
     * text differs.
     */
    val friendRequestsSectionTitle: @Composable LazyItemScope.() -> Unit = {
        ChatFriendsSectionTitle("好友申请")
    }

    val friendsSectionTitle: @Composable LazyItemScope.() -> Unit = {
        ChatFriendsSectionTitle("好友")
    }

    /**
     * Color and style are read from MaterialTheme at composition, so this shared lambda still
     * follows whichever theme surrounds the list.
     */
    val emptyFriendsText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "暂无好友",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 20.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * The label lambdas take a RowScope receiver, unlike the LazyItemScope list entries above.
     */
    val retryButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "重试")
    }

    val acceptButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "接受")
    }

    val rejectButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "拒绝")
    }
}
