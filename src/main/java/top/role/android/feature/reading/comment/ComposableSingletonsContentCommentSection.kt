/*
 * Keeps one shared instance of each fixed-text composable lambda used by the comment section, so
 * callers reuse these labels instead of creating new lambdas. RowScope-receiver lambdas match
 * row-based button content; receiverless ones match plain title and body slots.
 */
package top.role.android.feature.reading.comment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsContentCommentSection {
    /**
     * Each field is a mutable var, so reassigning it changes the label for every later reader.
     */
    @JvmField
    internal var deleteButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text("删除")
        
    }

    /**
     * labelSmall variants shrink the text; unstyled labels inherit the surrounding text style.
     */
    @JvmField
    internal var closeButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text("关闭", style = MaterialTheme.typography.labelSmall)
        
    }

    @JvmField
    internal var deleteConfirmText: @Composable () -> Unit = {
        Text("确定删除这条评论吗？删除后将不再显示。")
        
    }

    /**
     * Takes the theme's error colour, unlike deleteButtonLabel, which inherits its colour.
     */
    @JvmField
    internal var deleteErrorButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text("删除", color = MaterialTheme.colorScheme.error, style =
        MaterialTheme.typography.labelSmall)
        
    }

    @JvmField
    internal var deleteCommentTitle: @Composable () -> Unit = {
        Text("删除评论")
        
    }

    @JvmField
    internal var replyButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text("回复", style = MaterialTheme.typography.labelSmall)
        
    }

    @JvmField
    internal var cancelButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text("取消")
        
    }

    @JvmField
    internal var cancelSmallButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text("取消", style = MaterialTheme.typography.labelSmall)
        
    }
}
