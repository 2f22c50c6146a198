/*
 * Turns a MobileChartRuntime's JSON rows and options into values a chart can draw.
 * categoricalPoints makes one point for each y field in each row. The display-name, legend and
 * curve properties read settings and fall back to defaults when a setting is absent. Every option
 * lookup goes through optionObject, which takes a named group from the options object. The
 * chart*Value helpers return null for any element of the wrong JSON shape instead of throwing.
 * Nothing here keeps state, so calls can come in any order.
 */
package top.role.android.ui.chart.runtime

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.core.model.chart.MobileChartType
import top.role.android.core.model.chart.MobileChartYField

/**
 * Matching ignores case and outer spaces, so " Bar " gives Bar. A null, blank or unknown type
 * falls back to Line.
 */
internal val MobileChartYField.resolvedSeriesType: ChartSeriesType
    get() = when (seriesType?.trim()?.lowercase()) {
        "bar" -> ChartSeriesType.Bar
        "area" -> ChartSeriesType.Area
        "scatter" -> ChartSeriesType.Scatter
        else -> ChartSeriesType.Line
    }

/**
 * Returns an empty list when there is no x field or no y fields. Each point id joins the row index
 * and field key, so row 2 with key sales gives "2:sales". Ids stay unique even when categories
 * repeat.
 */
internal fun MobileChartRuntime.categoricalPoints(): List<ChartCategoricalPoint> {
    if (xField.isBlank() || yFields.isEmpty()) return emptyList()
    return buildList {
        data.forEachIndexed { index, row ->
            val category = row[xField]?.chartStringValue()?.trim()?.takeIf(String::isNotEmpty) ?: return@forEachIndexed
            yFields.forEach { axis ->
                // Fields without a numeric value are skipped; the rest of the row is still read.
                val value = row[axis.key]?.chartDoubleValue() ?: return@forEach
                add(
                    ChartCategoricalPoint(
                        "$index:${axis.key}",
                        category,
                        axis.key,
                        axis.label,
                        value,
                    ),
                )
            }
        }
    }
}

internal val MobileChartRuntime.xAxisDisplayName: String
    get() = xFieldLabel?.trim()?.takeIf(String::isNotEmpty) ?: xField

internal val MobileChartRuntime.yAxisDisplayName: String
    get() = yFields.singleOrNull()?.let { field ->
        field.unit?.trim()?.takeIf(String::isNotEmpty)?.let { unit -> "${field.label} ($unit)" } ?: field.label
    } ?: "Value"

/**
 * An explicit legend.enabled option wins. Otherwise the legend shows when there are several series
 * or the chart is a pie.
 */
internal val MobileChartRuntime.legendVisible: Boolean
    get() = optionBoolean("legend", "enabled") ?: (yFields.size > 1 || chartType == MobileChartType.Pie)

internal val MobileChartRuntime.curveType: ChartCurveType
    get() = when (options?.chartObject()?.get("curveType")?.chartStringValue()?.trim()) {
        "linear" -> ChartCurveType.Linear
        "step" -> ChartCurveType.Step
        "stepBefore" -> ChartCurveType.StepBefore
        "stepAfter" -> ChartCurveType.StepAfter
        "natural" -> ChartCurveType.Smooth
        else -> ChartCurveType.Smooth
    }

/**
 * Returns null when options or the group is absent or is not a JSON object, so the typed getters
 * below also return null.
 */
internal fun MobileChartRuntime.optionObject(group: String): kotlinx.serialization.json.JsonObject? = options?.chartObject()?.get(group)?.chartObject()

internal fun MobileChartRuntime.optionString(group: String, key: String): String? = optionObject(group)?.get(key)?.chartStringValue()

internal fun MobileChartRuntime.optionDouble(group: String, key: String): Double? = optionObject(group)?.get(key)?.chartDoubleValue()

internal fun MobileChartRuntime.optionBoolean(group: String, key: String): Boolean? = optionObject(group)?.get(key)?.chartBooleanValue()

internal fun JsonElement.chartObject(): JsonObject? = this as? JsonObject

/**
 * Gives null for JsonNull; strings and numbers return their content text.
 */
internal fun JsonElement.chartStringValue(): String? = (this as? JsonPrimitive)?.contentOrNull

/**
 * Non-numeric content, NaN and infinities all give null, so such cells are skipped the same as
 * missing ones.
 */
internal fun JsonElement.chartDoubleValue(): Double? = (this as? JsonPrimitive)?.doubleOrNull?.takeIf { it.isFinite() }

internal fun JsonElement.chartBooleanValue(): Boolean? = (this as? JsonPrimitive)?.booleanOrNull
