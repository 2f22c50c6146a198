/*
 * Grid line settings: horizontal and vertical visibility, color, pixel stroke width and an
 * optional path effect.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect

data class CartesianGridStyle(
    val horizontalVisible: Boolean,
    val verticalVisible: Boolean,
    val color: Color,
    val widthPx: Float,
    val pathEffect: PathEffect?,
)
