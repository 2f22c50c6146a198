/*
 * Wraps the list of items making up one radial chart.
 */
package top.role.android.ui.chart

internal data class ChartRadialData(
    val items: List<ChartRadialItem>,
)
