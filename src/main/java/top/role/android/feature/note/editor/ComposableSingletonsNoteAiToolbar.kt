/*
 * Holds four fixed text labels as composable lambdas with a RowScope receiver, so they can be
 * passed as row-scoped content slots; each one is created once on the object and reused.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$NoteAiToolbarKt` {

    internal val useAsTitleLabel: @Composable RowScope.() -> Unit = {
        Text(text = "使用为标题")
    }

    internal val replaceBodyLabel: @Composable RowScope.() -> Unit = {
        Text(text = "替换正文")
    }

    internal val appendLabel: @Composable RowScope.() -> Unit = {
        Text(text = "追加")
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }
}
