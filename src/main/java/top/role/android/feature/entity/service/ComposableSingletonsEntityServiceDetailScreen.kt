/*
 * Holds fixed composable lambdas for a service request detail screen: a title, a back icon, button
 * labels and revoke confirmation texts. Each lambda is created once, when the object initializes,
 * and every caller reuses that same instance.
 */
package top.role.android.feature.entity.service

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsEntityServiceDetailScreen {
    val requestDetailTitle: @Composable () -> Unit = @Composable {
        Text("请求详情")
    }

    val backIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }

    /**
     * The RowScope receiver matches content slots typed as RowScope lambdas, such as Material 3
     * button content. The plain-typed lambdas fit untyped slots.
     */
    val retryText: @Composable RowScope.() -> Unit = @Composable {
        Text("重试")
    }

    val confirmRevokeText: @Composable RowScope.() -> Unit = @Composable {
        Text("确认撤回")
    }

    val cancelText: @Composable RowScope.() -> Unit = @Composable {
        Text("取消")
    }

    val revokeRequestText: @Composable () -> Unit = @Composable {
        Text("撤回请求")
    }

    /**
     * This text has no receiver, so it fits a plain slot like a dialog body rather than a row.
     */
    val revokeConfirmText: @Composable () -> Unit = @Composable {
        Text("确定撤回这条服务请求吗？")
    }

    // Intentionally renders nothing.
    val emptyColumnContent: @Composable ColumnScope.() -> Unit = @Composable {
    }
}
