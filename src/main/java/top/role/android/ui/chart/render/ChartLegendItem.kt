/*
 * Pairs a key and a display label with the colour drawn for a legend entry.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.graphics.Color

data class ChartLegendItem(
    val key: String,
    val label: String,
    val color: Color,
)
