/*
 * One plotted series: its y field, index in the field list, render type, axis side and finite
 * points.
 */
package top.role.android.ui.chart.runtime

import top.role.android.core.model.chart.MobileChartYField

data class CartesianSeries(
    val key: String,
    val label: String,
    val fieldIndex: Int,
    val field: MobileChartYField,
    val seriesType: ChartSeriesType,
    val axis: CartesianAxisSide,
    val points: List<ChartCategoricalPoint>
)
