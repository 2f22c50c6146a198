/*
 * Holds what a scatter chart draws: points, padded ranges, axis titles, the matched y field and
 * the largest point size.
 */
package top.role.android.ui.chart.runtime

import top.role.android.core.model.chart.MobileChartYField

data class ScatterModel(
    val points: List<ChartScatterPoint>,
    val xRange: ChartNumericRange,
    val yRange: ChartNumericRange,
    val xAxisTitle: String,
    val yAxisTitle: String,
    val yFieldIndex: Int?,
    val yField: MobileChartYField?,
    val maximumSize: Double?,
) {
    val isEmpty: Boolean get() = points.isEmpty()
}
