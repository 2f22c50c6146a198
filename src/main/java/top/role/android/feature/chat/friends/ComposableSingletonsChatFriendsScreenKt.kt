/*
 * Holds fixed Compose content for the chat friends screen: two section headers, an empty-list
 * message and three short labels, each kept in a val so every read returns the same lambda
 * instance.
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

object `ComposableSingletons$ChatFriendsScreenKt` {
    /**
     * Needs a LazyItemScope receiver, so it can only run inside a lazy list item block.
     */
    internal val `lambda$-817196855`: @Composable LazyItemScope.() -> Unit = {
        ChatFriendsSectionTitle("好友申请")
    }

    internal val `lambda$-1959744466`: @Composable LazyItemScope.() -> Unit = {
        ChatFriendsSectionTitle("好友")
    }

    /**
     * Text shown when there are no friends yet.
     */
    internal val `lambda$1592906112`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "暂无好友",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 20.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * Each RowScope block below supplies only a label, leaving layout to the enclosing row.
     */
    internal val `lambda$-1594715660`: @Composable RowScope.() -> Unit = {
        Text(text = "重试")
    }

    internal val `lambda$-831940176`: @Composable RowScope.() -> Unit = {
        Text(text = "接受")
    }

    internal val `lambda$-316385219`: @Composable RowScope.() -> Unit = {
        Text(text = "拒绝")
    }
}
