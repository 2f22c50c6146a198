/*
 * Holds one scatter point: x and y values, an optional name and an optional size.
 */
package top.role.android.ui.chart.runtime

data class ChartScatterPoint(
    val id: String,
    val xValue: Double,
    val yValue: Double,
    val name: String?,
    val size: Double? = null,
)
