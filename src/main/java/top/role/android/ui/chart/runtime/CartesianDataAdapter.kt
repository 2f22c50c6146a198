/*
 * Builds a cartesian chart model from runtime points. Non-finite y values are dropped, points are
 * grouped by series key, and each y field with points becomes a series on the left or right axis.
 * Each axis range is computed only from its own series, and the right range exists only when some
 * series uses it.
 */
package top.role.android.ui.chart.runtime

import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.core.model.chart.MobileChartType
import top.role.android.core.model.chart.MobileChartYField

fun MobileChartRuntime.cartesianModel(): CartesianModel {
    // Filtering first keeps NaN and infinite values out of labels, series and both axis ranges.
    val finitePoints = categoricalPoints().filter { it.yValue.isFinite() }
    val labels = finitePoints.map { it.xLabel }.distinct()
    val groupedPoints = finitePoints.groupBy { it.seriesKey }
    val builtSeries =
        yFields.mapIndexedNotNull { index, field ->
            val points = groupedPoints[field.key].orEmpty()
            // Fields without finite points are skipped, yet fieldIndex still records the field's
            // position in yFields.
            points
                .takeIf { it.isNotEmpty() }
                ?.let {
                    CartesianSeries(
                        key = field.key,
                        label = field.label,
                        fieldIndex = index,
                        field = field,
                        seriesType = resolveCartesianSeriesType(field),
                        axis = if (field.axis == "right") CartesianAxisSide.Right else CartesianAxisSide.Left,
                        points = it
                    )
                }
        }
    val leftSeries = builtSeries.filter { it.axis == CartesianAxisSide.Left }
    val rightSeries = builtSeries.filter { it.axis == CartesianAxisSide.Right }
    return CartesianModel(
        points = finitePoints,
        series = builtSeries,
        xLabels = labels,
        leftYRange = calculateCartesianAxisRange(leftSeries, "yAxis"),
        rightYRange = rightSeries.takeIf { it.isNotEmpty() }?.let { calculateCartesianAxisRange(it, "rightYAxis") }
    )
}

private fun MobileChartRuntime.calculateCartesianAxisRange(
    series: List<CartesianSeries>,
    group: String
): ChartNumericRange {
    val values = series.flatMap { s -> s.points.map(ChartCategoricalPoint::yValue) }
    // Bars and areas fill from a baseline, so their axis uses the zero-baseline policy, while
    // lines alone get the adaptive one.
    val hasFillGeometry = series.any { it.seriesType == ChartSeriesType.Bar || it.seriesType == ChartSeriesType.Area }
    return ChartAxisCalculator.calculate(
        values = values,
        policy = if (hasFillGeometry) ChartAxisPolicy.ZeroBaseline else ChartAxisPolicy.Adaptive,
        targetTickCount = axisTickCount(group) ?: 5,
        percentage = optionString(group, "yUnit") == "%" || series.any { it.field.unit == "%" || it.key.contains("percent", ignoreCase = true) }
    )
}

private fun MobileChartRuntime.resolveCartesianSeriesType(field: MobileChartYField): ChartSeriesType =
    when (chartType) {
        MobileChartType.Bar -> ChartSeriesType.Bar
        MobileChartType.Area -> ChartSeriesType.Area
        MobileChartType.Line -> ChartSeriesType.Line
        MobileChartType.Composed -> field.resolvedSeriesType
        else -> ChartSeriesType.Line
    }

private fun MobileChartRuntime.axisTickCount(group: String): Int? =
    optionObject(group)
        ?.get("yTick")
        ?.chartObject()
        ?.get("count")
        ?.chartDoubleValue()
        ?.takeIf { it.isFinite() && it % 1.0 == 0.0 && it in Int.MIN_VALUE.toDouble()..Int.MAX_VALUE.toDouble() }
        ?.toInt()
