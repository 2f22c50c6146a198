package top.role.android.ui.chart.render

import androidx.compose.ui.graphics.Color

/**
 * Axis configuration plus text metrics for axis titles.
 */
data class CartesianAxisStyle(
    val xTick: CartesianTickStyle,
    val leftTick: CartesianTickStyle,
    val rightTick: CartesianTickStyle,
    val leftUnit: String,
    val rightUnit: String,
    val xTitle: String,
    val leftTitle: String?,
    val titleTextSizePx: Float,
    val titleColor: Color,
    val axisColor: Color,
    val grid: CartesianGridStyle,
    val labelGapPx: Float,
    val outerPaddingPx: Float,
)
