/*
 * The pixel-sized drawing style of one cartesian series: color, line and area opacity, stroke
 * width, scatter and dot radii, and an optional dash effect.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect

internal data class CartesianSeriesAppearance(
    val color: Color,
    val opacity: Float,
    val areaOpacity: Float,
    val lineWidthPx: Float,
    val scatterRadiusPx: Float,
    val dotRadiusPx: Float,
    val dashEffect: PathEffect?,
)
