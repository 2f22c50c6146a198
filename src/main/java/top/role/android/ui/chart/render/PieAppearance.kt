/*
 * Holds pie chart drawing settings: an optional outer radius, the inner radius ratio, slice
 * padding, label style and compact mode.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.graphics.Color

internal data class PieAppearance(
    val outerRadius: Double?,
    val innerRadiusRatio: Double,
    val paddingAngle: Double,
    val labelVisible: Boolean,
    val labelFontSizePx: Float,
    val labelColor: Color,
    val minimumLabelRadiusPx: Float,
    val compact: Boolean
)
