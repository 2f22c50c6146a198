/*
 * Bundles a pie chart slice with the color and share used to draw it.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.graphics.Color
import top.role.android.ui.chart.runtime.ChartPieSlice

internal data class PieRenderSlice(
    val slice: ChartPieSlice,
    val color: Color,
    val share: Double,
)
