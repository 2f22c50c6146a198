/*
 * Builds a scatter chart model from a chart runtime. Option-backed keys pick the x, y, name and
 * size columns, falling back to the runtime's x field and first y field. scatterPoints turns data
 * rows into points, and scatterModel adds padded axis ranges, axis titles, the matching y field
 * and the largest point size. The key getters recompute on every access, so scatterModel reads the
 * same options more than once.
 */
package top.role.android.ui.chart.runtime

import kotlin.math.roundToInt
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.core.model.chart.MobileChartYField

val MobileChartRuntime.scatterXAxisKey: String
    get() = optionString("scatterOptions", "xKey")?.trim()?.takeIf { it.isNotEmpty() } ?: xField

val MobileChartRuntime.scatterYAxisKey: String
    get() = optionString("scatterOptions", "yKey")?.trim()?.takeIf { it.isNotEmpty() }
        ?: yFields.firstOrNull()?.key.orEmpty()

val MobileChartRuntime.scatterNameKey: String?
    get() = optionString("scatterOptions", "nameKey")?.trim()?.takeIf { it.isNotEmpty() }

val MobileChartRuntime.scatterSizeKey: String?
    get() = optionString("scatterOptions", "sizeKey")?.trim()?.takeIf { it.isNotEmpty() }

val MobileChartRuntime.scatterXAxisDisplayName: String
    get() {
        val key = scatterXAxisKey
        // The configured label applies only when the x key is the runtime's own x field; an
        // overriding key is shown raw.
        return if (key == xField) xFieldLabel?.trim()?.takeIf { it.isNotEmpty() } ?: key else key
    }

val MobileChartRuntime.scatterYAxisDisplayName: String
    get() {
        val key = scatterYAxisKey
        // A key matching no y field is shown raw; otherwise a unit is appended, e.g. label "Speed"
        // with unit "km/h" gives "Speed (km/h)".
        val field = yFields.firstOrNull { it.key == key } ?: return key
        val unit = field.unit?.trim()?.takeIf { it.isNotEmpty() }
        return if (unit != null) "${field.label} ($unit)" else field.label
    }

fun MobileChartRuntime.scatterPoints(): List<ChartScatterPoint> {
    val xKey = scatterXAxisKey
    val yKey = scatterYAxisKey
    val nameKey = scatterNameKey
    val sizeKey = scatterSizeKey
    // The y key is empty when no y fields exist and no option is set, so no points can be built.
    if (xKey.isBlank() || yKey.isBlank()) return emptyList()
    return data.mapIndexedNotNull { index, item ->
        val x = item[xKey]?.chartDoubleValue() ?: return@mapIndexedNotNull null
        val y = item[yKey]?.chartDoubleValue() ?: return@mapIndexedNotNull null
        // Without a name option, or when the row lacks that column, the row's x field value names
        // the point.
        val name = nameKey?.let { item[it]?.chartStringValue() } ?: item[xField]?.chartStringValue()
        ChartScatterPoint(
            id = index.toString(),
            xValue = x,
            yValue = y,
            name = name,
            size = sizeKey?.let { item[it]?.chartDoubleValue()?.takeIf { value -> value.isFinite() && value >= 0.0 } },
        )
    }
}

fun MobileChartRuntime.scatterModel(): ScatterModel {
    val points = scatterPoints()
    val yFieldIndex = yFields.indexOfFirst { it.key == scatterYAxisKey }.takeIf { it >= 0 }
    val yField: MobileChartYField? = yFieldIndex?.let { yFields[it] }
    // With an explicit y unit option the plain field label is used as the axis title.
    val yAxisTitle = if (optionString("yAxis", "yUnit") != null && yField != null) yField.label else scatterYAxisDisplayName
    val xRange = ChartAxisCalculator.calculate(
        points.map { it.xValue },
        ChartAxisPolicy.Padded,
        scatterTickCount("xAxis", "xTick"),
    )
    val yRange = ChartAxisCalculator.calculate(
        points.map { it.yValue },
        ChartAxisPolicy.Padded,
        scatterTickCount("yAxis", "yTick"),
    )
    return ScatterModel(
        points,
        xRange,
        yRange,
        scatterXAxisDisplayName,
        yAxisTitle,
        yFieldIndex,
        yField,
        points.mapNotNull { it.size }.maxOrNull(),
    )
}

private fun MobileChartRuntime.scatterTickCount(group: String, key: String): Int {
    // Tick counts are clamped to 2..20 and rounded, e.g. 25 gives 20 and 3.6 gives 4; a missing
    // count gives 5.
    return optionObject(group)?.get(key)?.let { it.chartObject()?.get("count") }?.chartDoubleValue()?.coerceIn(2.0, 20.0)?.roundToInt() ?: 5
}
