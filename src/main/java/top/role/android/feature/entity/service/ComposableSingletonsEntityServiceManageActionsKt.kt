/*
 * Holds fixed Compose text lambdas for the service request actions. Some are RowScope content for
 * buttons; others are plain composables for dialog titles, body text and field labels. Each is
 * stored once in a val of the object, so every caller passes the same lambda instance.
 */
package top.role.android.feature.entity.service

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared button and dialog contents used by the service request actions.
internal object `ComposableSingletons$EntityServiceManageActionsKt` {
    /**
     * Label for marking a request as being processed. The RowScope receiver lets it go straight
     * into a button content slot.
     */
    val `lambda$1086170160`: @Composable RowScope.() -> Unit =
        {
            Text(text = "标记处理中")
        }

    val `lambda$_1767839013`: @Composable RowScope.() -> Unit =
        {
            Text(text = "接受请求")
        }

    val `lambda$1099051694`: @Composable RowScope.() -> Unit =
        {
            Text(text = "拒绝请求")
        }

    val `lambda$_1118429103`: @Composable RowScope.() -> Unit =
        {
            Text(text = "确认接受")
        }

    /**
     * Cancel label. It is a separate instance from the identical one further down.
     */
    val `lambda$1208733267`: @Composable RowScope.() -> Unit =
        {
            Text(text = "取消")
        }

    /**
     * It takes no RowScope receiver, so it suits slots such as a dialog title rather than button
     * content.
     */
    val `lambda$1632169432`: @Composable () -> Unit =
        {
            Text(text = "接受请求")
        }

    val `lambda$_1499216679`: @Composable () -> Unit =
        {
            Text(text = "确认接受这条服务请求吗？")
        }

    val `lambda$_908079160`: @Composable RowScope.() -> Unit =
        {
            Text(text = "确认拒绝")
        }

    val `lambda$2111964490`: @Composable RowScope.() -> Unit =
        {
            Text(text = "取消")
        }

    val `lambda$1012225935`: @Composable () -> Unit =
        {
            Text(text = "拒绝请求")
        }

    /**
     * Label for a note field whose text states that input is optional.
     */
    val `lambda$920565098`: @Composable () -> Unit =
        {
            Text(text = "处理说明（可选）")
        }
}
