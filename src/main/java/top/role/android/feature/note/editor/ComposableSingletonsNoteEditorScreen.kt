/*
 * Keeps fixed composable content for the note editor screen as single reused lambda instances: two
 * icons, several text labels, and two banner variants that both delegate to ConflictBannerContent
 * with different messages.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$NoteEditorScreenKt` {

    /**
     * The icon comes from the AutoMirrored set, so it flips in right-to-left layouts;
     * contentDescription gives screen readers a label.
     */
    internal val `lambda$402100638`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
        )
    }

    internal val `lambda$2019684387`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "编辑",
        )
    }

    /**
     * The RowScope receiver lets this text go where row-scoped content is expected.
     */
    internal val `lambda$1573929219`: @Composable RowScope.() -> Unit = {
        Text(text = "完成")
    }

    /**
     * Differs from the next banner lambda only in the message string handed to
     * ConflictBannerContent.
     */
    internal val `lambda$1013131842`: @Composable () -> Unit = {
        ConflictBannerContent("云端内容已经发生变化，点击查看并选择要保留的版本。")
    }

    internal val `lambda$_206167333`: @Composable () -> Unit = {
        ConflictBannerContent("检测到同步冲突，正在获取最新云端版本……")
    }

    internal val `lambda$_388979839`: @Composable () -> Unit = {
        Text(text = "同步冲突")
    }

    internal val `lambda$1992606440`: @Composable RowScope.() -> Unit = {
        Text(text = "保留本机版本")
    }
}
