/*
 * Holds the visual settings for drawing a radar chart: grid, axes, angle labels and radius ticks,
 * with sizes, widths and offsets given in pixels.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.graphics.Color

/**
 * Its fields have no defaults, so every value must be given when it is built.
 */
internal data class RadarAppearance(
    val circularGrid: Boolean,
    val gridColor: Color,
    val gridWidthPx: Float,
    val axisColor: Color,
    val axisWidthPx: Float,
    val angleVisible: Boolean,
    val angleLabels: List<String>,
    val angleLabelSizePx: Float,
    val angleLabelColor: Color,
    val labelGapPx: Float,
    val radiusTickVisible: Boolean,
    val radiusTickLineVisible: Boolean,
    val radiusTickFormat: String,
    val radiusTickSizePx: Float,
    val radiusTickColor: Color,
    val tickHalfLengthPx: Float,
    val tickWidthPx: Float,
    val tickLabelOffsetPx: Float,
    val radiusAxisLineVisible: Boolean,
    val radiusAxisLineColor: Color,
    val radiusAxisLineWidthPx: Float,
)
