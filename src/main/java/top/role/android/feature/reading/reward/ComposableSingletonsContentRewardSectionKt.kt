/*
 * Holds fixed composable content for a reward section as stored values, so each lambda is built
 * once and reused on every recomposition. None of them reads outside state, only theme values
 * during composition.
 */
package top.role.android.feature.reading.reward

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddCircleOutline
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$ContentRewardSectionKt` {
    /**
     * The RowScope receiver lets this label go into row-based slots such as button content. It
     * shows the same text as the receiverless variant below.
     */
    internal val `lambda$555980751`: @Composable RowScope.() -> Unit = {
        Text("确认支持")
    }

    internal val `lambda$-232826927`: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    /**
     * Same label without RowScope, for slots that take plain composable content.
     */
    internal val `lambda$-1554242474`: @Composable () -> Unit = {
        Text("确认支持")
    }

    /**
     * The icon has a null description because the text next to it already names the action.
     */
    internal val `lambda$-381428481`: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Outlined.AddCircleOutline,
            null,
            Modifier.size(16.dp)
        )
        Text(
            "获取 Credits",
            modifier = Modifier.padding(start = 4.dp),
            style = MaterialTheme.typography.bodySmall
        )
    }

    /**
     * Carries its own content description because it shows no text.
     */
    internal val `lambda$271501247`: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.Close,
            "关闭错误提示",
            Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
