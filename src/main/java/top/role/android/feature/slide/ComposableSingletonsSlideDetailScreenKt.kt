/*
 * Keeps one composable lambda that draws the outlined Fullscreen icon, with a Chinese content
 * description meaning landscape reading for accessibility services.
 */
package top.role.android.feature.slide

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSlideDetailScreenKt {
  internal val landscapeReadingIcon: @Composable () -> Unit = { ->
    Icon(imageVector = Icons.Outlined.Fullscreen, contentDescription = "横屏阅读")
  }
}
