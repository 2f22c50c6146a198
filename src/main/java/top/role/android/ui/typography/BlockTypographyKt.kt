/*
 * Passes the slide canvas width through composition, defaulting to the 1920 base width.
 */
@file:JvmName("BlockTypographyKt")

package top.role.android.ui.typography

import androidx.compose.runtime.staticCompositionLocalOf

val LocalSlideCanvasWidth = staticCompositionLocalOf { BlockTypography.BASE_SLIDE_CANVAS_WIDTH }
