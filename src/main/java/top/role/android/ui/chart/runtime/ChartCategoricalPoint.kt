/*
 * One y value for a named series at a labelled x category.
 */
package top.role.android.ui.chart.runtime

data class ChartCategoricalPoint(
    val id: String,
    val xLabel: String,
    val seriesKey: String,
    val seriesLabel: String,
    val yValue: Double,
)
