/*
 * Groups the colors, pixel sizes and visibility flags for a radial chart's grid, background and
 * labels; labelPosition is a plain string.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.graphics.Color

internal data class RadialAppearance(
    val gridVisible: Boolean,
    val gridColor: Color,
    val gridStrokeWidthPx: Float,
    val backgroundVisible: Boolean,
    val backgroundColor: Color,
    val labelVisible: Boolean,
    val labelPosition: String,
    val valueColor: Color,
    val nameColor: Color,
    val labelTextSizePx: Float,
    val compact: Boolean,
)
