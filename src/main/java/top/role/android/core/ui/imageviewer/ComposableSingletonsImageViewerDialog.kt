/*
 * Holds one shared composable lambda that draws a white close icon, so call sites can pass the
 * same instance instead of creating a new lambda.
 */
@file:Suppress(
  "ktlint",
  "ktlint:standard:annotation",
  "ktlint:standard:function-naming",
  "ktlint:standard:max-line-length",
  "ktlint:standard:property-naming",
  "unused"
)

package top.role.android.core.ui.imageviewer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * A collection of constants used to avoid creating unnecessary lambda instances.
 */
internal object ComposableSingletonsImageViewerDialogKt {
  /**
   * Draws the filled Close vector with an accessibility description; the tint is fixed to white
   * whatever the theme.
   */
  val closeIcon: @Composable () -> Unit =
    {
      Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "关闭图片",
        tint = Color.White,
      )
    }
}
