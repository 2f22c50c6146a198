/*
 * Holds a reusable composable lambda that draws the outlined fullscreen-exit icon.
 */
@file:Suppress("ktlint:standard:function-naming")

package top.role.android.feature.slide.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * 横屏阅读器中“退出横屏”按钮的图标。
 */
internal val exitLandscapeIcon =
    @Composable {
        // The content description gives screen readers a label, since the icon has no visible
        // text.
        Icon(Icons.Outlined.FullscreenExit, contentDescription = "退出横屏")
    }
