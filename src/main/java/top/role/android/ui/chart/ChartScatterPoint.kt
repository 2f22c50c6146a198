/*
 * One scatter point with x and y values and optional name.
 */
package top.role.android.ui.chart

internal data class ChartScatterPoint(
    val id: String,
    val xValue: Double,
    val yValue: Double,
    val name: String?,
)
