/*
 * Pairs a RadarSeries with its drawing style: color, fill opacity, stroke width, optional dash
 * effect and dot settings.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import top.role.android.ui.chart.runtime.RadarSeries

internal data class RadarRenderSeries(
    val series: RadarSeries,
    val color: Color,
    val fillOpacity: Float,
    val lineWidthPx: Float,
    val dashEffect: PathEffect?,
    val dotVisible: Boolean,
    val dotRadiusPx: Float,
)
