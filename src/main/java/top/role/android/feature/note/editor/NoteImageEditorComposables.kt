/*
 * Private composables for the image editor's controls. The add and delete image icons carry spoken
 * descriptions, and the retry label pairs a refresh icon with text.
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

@Composable
private fun ImageEditorAddImageIcon() {
    Icon(imageVector = Icons.Default.AddPhotoAlternate, contentDescription = "添加图片")
}

@Composable
private fun ImageEditorDeleteImageIcon() {
    // The icon is tinted explicitly white instead of taking the surrounding content color.
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "删除图片",
        tint = Color.White,
    )
}

@Composable
private fun RowScope.ImageEditorRetry() {
    // The description is null because the Text beside it already names the action, so
    // accessibility services announce it once.
    Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
    Text("重试")
}

@Composable
private fun ImageEditorAddImageIconAlt() {
    // Renders exactly the same icon and description as ImageEditorAddImageIcon.
    Icon(imageVector = Icons.Default.AddPhotoAlternate, contentDescription = "添加图片")
}
