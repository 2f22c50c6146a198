package top.role.android.ui.chart.render

import androidx.compose.ui.graphics.Color
import top.role.android.ui.chart.runtime.ChartRadialItem

/**
 * A radial item paired with its resolved color and ratio.
 */
internal data class RadialRenderItem(
    val item: ChartRadialItem,
    val color: Color,
    val ratio: Double,
)
