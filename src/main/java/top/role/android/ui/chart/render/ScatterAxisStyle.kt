package top.role.android.ui.chart.render

import androidx.compose.ui.graphics.Color

/** 散点图主题化坐标轴。 */
data class ScatterAxisStyle(
    val xTick: CartesianTickStyle,
    val yTick: CartesianTickStyle,
    val grid: CartesianGridStyle,
    val xAtTop: Boolean,
    val yAtRight: Boolean,
    val xUnit: String,
    val yUnit: String,
    val titleTextSizePx: Float,
    val titleColor: Color,
    val labelGapPx: Float,
    val outerPaddingPx: Float,
)
