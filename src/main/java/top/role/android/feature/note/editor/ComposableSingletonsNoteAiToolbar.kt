package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda captures nothing, so one shared instance serves every composition; the RowScope
 * receiver fits button content slots.
 */
internal object `ComposableSingletons$NoteAiToolbarKt` {

    internal val `lambda$349119985`: @Composable RowScope.() -> Unit = {
        Text(text = "使用为标题")
    }

    internal val `lambda$1286277242`: @Composable RowScope.() -> Unit = {
        Text(text = "替换正文")
    }

    internal val `lambda$2145893233`: @Composable RowScope.() -> Unit = {
        Text(text = "追加")
    }

    internal val `lambda$_459320106`: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }
}
