/*
 * Provides reusable composable content for the note image editor: an add-image icon, a delete icon
 * with a fixed white tint, and a retry label that pairs a refresh icon with text.
 */
package top.role.android.feature.note.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object `ComposableSingletons$NoteImageEditorKt` {

    internal val `lambda$1838406215`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.AddPhotoAlternate,
            contentDescription = "添加图片",
        )
    }

    /**
     * The explicit white tint replaces Icon's default, which follows LocalContentColor, so the
     * color stays the same whatever surrounds the icon.
     */
    internal val `lambda$1846494254`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "删除图片",
            tint = Color.White,
        )
    }

    /**
     * The icon's null contentDescription makes accessibility services skip it, since the Text
     * beside it already labels the row.
     */
    internal val `lambda$_1102173315`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
        Text(text = "重试")
    }
}
