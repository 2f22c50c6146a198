/*
 * Derives chart rendering settings and plot data from a MobileChartRuntime: its x field, y series,
 * row data and a JSON options tree. Most settings are read from a named group inside options
 * through optionObject and the JsonElement helpers at the end. Each falls back to a fixed default
 * when its key is missing or has the wrong type. Categorical, scatter, pie and radial builders
 * each turn the rows (maps of key to JsonElement) into point lists, dropping rows whose needed
 * values are absent or do not parse.
 */
package top.role.android.ui.chart

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.core.model.chart.MobileChartYField

/**
 * Matching ignores case and surrounding spaces, so " Bar " gives Bar; a null or unknown type falls
 * back to Line.
 */
val MobileChartYField.resolvedSeriesType: ChartSeriesType
    get() = when (seriesType?.trim()?.lowercase()) {
        "bar" -> ChartSeriesType.Bar
        "scatter" -> ChartSeriesType.Scatter
        "area" -> ChartSeriesType.Area
        else -> ChartSeriesType.Line
    }

val MobileChartRuntime.xAxisDisplayName: String
    get() = xFieldLabel?.trim()?.takeIf { it.isNotEmpty() } ?: xField

val MobileChartRuntime.yAxisDisplayName: String
    get() {
        // Only a single series can name the axis; with zero or two-plus series a generic "Value"
        // is used.
        return if (yFields.size != 1) {
            "Value"
        } else {
            val first = yFields.first()
            // A field with label "Revenue" and unit " USD " yields "Revenue (USD)"; a blank unit
            // leaves just the label.
            val unit = first.unit?.trim()?.takeIf { it.isNotEmpty() }
            if (unit != null) "${first.label} ($unit)" else first.label
        }
    }

val MobileChartRuntime.legendVisible: Boolean
    get() {
        val legend = optionObject("legend")
        // An explicit legend.enabled wins, even false; otherwise the legend shows for multiple
        // series or for pie charts.
        return legend["enabled"]?.booleanValue()
            ?: (yFields.size > 1 || chartTypeName == "pie")
    }

val MobileChartRuntime.shouldShowDots: Boolean
    get() = yFields.any { it.dot == true }

/**
 * legendVisible compares this lowercased enum name against "pie", so it must stay lowercase.
 */
val MobileChartRuntime.chartTypeName: String
    get() = chartType.name.lowercase()

val MobileChartRuntime.scatterXAxisKey: String
    get() = optionObject("scatterOptions")["xKey"]?.stringValue()?.takeIf { it.isNotBlank() } ?: xField

val MobileChartRuntime.scatterYAxisKey: String
    get() {
        // A non-blank scatterOptions.yKey wins; otherwise the first y field's key, or an empty
        // string when there are none, which makes scatterPoints return nothing.
        val explicit = optionObject("scatterOptions")["yKey"]?.stringValue()?.takeIf { it.isNotBlank() }
        explicit?.let { return it }
        return yFields.firstOrNull()?.key.orEmpty()
    }

val MobileChartRuntime.scatterNameKey: String?
    get() = optionObject("scatterOptions")["nameKey"]?.stringValue()?.takeIf { it.isNotBlank() }

val MobileChartRuntime.scatterXAxisDisplayName: String
    get() {
        // The configured x label only applies when the scatter x key is still the chart's own x
        // field; a custom key is shown as-is.
        return if (scatterXAxisKey == xField) {
            xFieldLabel?.takeIf { it.isNotBlank() } ?: scatterXAxisKey
        } else {
            scatterXAxisKey
        }
    }

val MobileChartRuntime.scatterYAxisDisplayName: String
    get() {
        // Looks the y key up among the declared series to reuse its label and unit; keys not
        // declared there are shown raw.
        val field = yFields.firstOrNull { it.key == scatterYAxisKey }
        return if (field != null) {
            val unit = field.unit?.trim()?.takeIf { it.isNotEmpty() }
            if (unit != null) "${field.label} ($unit)" else field.label
        } else {
            scatterYAxisKey
        }
    }

/**
 * Zero, negative or non-numeric sizes fall back to 6.0.
 */
val MobileChartRuntime.scatterDotSize: Double
    get() = optionObject("scatterOptions")["dotSize"]?.doubleValue()?.takeIf { it > 0 } ?: 6.0

/**
 * Unlike the other settings, curveType is read from the top level of options, not from a named
 * group; "natural" and any unrecognised value both give Smooth.
 */
val MobileChartRuntime.curveType: ChartCurveType
    get() = when (options?.chartObject()?.get("curveType")?.stringValue()?.trim()) {
        "linear" -> ChartCurveType.Linear
        "step" -> ChartCurveType.Step
        "stepBefore" -> ChartCurveType.StepBefore
        "stepAfter" -> ChartCurveType.StepAfter
        "natural" -> ChartCurveType.Smooth
        else -> ChartCurveType.Smooth
    }

val MobileChartRuntime.pieValueKey: String
    get() {
        optionObject("pieOptions")["selectedYKey"]?.stringValue()
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }
        return yFields.firstOrNull()?.key.orEmpty()
    }

fun MobileChartRuntime.isDonutChart(): Boolean =
    (optionObject("pieOptions")["innerRadius"]?.doubleValue() ?: 0.0) > 0.0

val MobileChartRuntime.pieInnerRadius: Double
    get() {
        // An explicit radius is clamped into 0.0..0.9, so 1.5 becomes 0.9 and 0 keeps the pie
        // solid.
        val explicitRadius = optionObject("pieOptions")["innerRadius"]?.doubleValue()
        if (explicitRadius != null) return explicitRadius.coerceIn(0.0, 0.9)
        return if (isDonutChart()) 0.52 else 0.0
    }

val MobileChartRuntime.piePaddingAngle: Double
    get() = optionObject("pieOptions")["paddingAngle"]?.doubleValue()?.coerceAtLeast(0.0) ?: 0.0

fun MobileChartRuntime.categoricalPoints(): List<ChartCategoricalPoint> {
    // Without an x field or any series there is nothing to plot.
    if (xField.isBlank() || yFields.isEmpty()) return emptyList()
    return data.mapIndexedNotNull { index, row ->
        val category = row[xField]?.stringValue()?.trim().orEmpty()
        // A row with a missing or blank category is dropped for every series, not just one.
        if (category.isEmpty()) return@mapIndexedNotNull null
        // Each row yields one point per series that has a numeric value; the id "index:key" keeps
        // row/series pairs unique, e.g. "3:sales".
        yFields.mapNotNull { field ->
            val value = row[field.key]?.doubleValue() ?: return@mapNotNull null
            ChartCategoricalPoint(
                id = "$index:${field.key}",
                xLabel = category,
                seriesKey = field.key,
                seriesLabel = field.label,
                yValue = value,
            )
        }
    }.flatten()
}

fun MobileChartRuntime.scatterPoints(): List<ChartScatterPoint> {
    val xKey = scatterXAxisKey
    val yKey = scatterYAxisKey
    if (xKey.isBlank() || yKey.isBlank()) return emptyList()
    val nameKey = scatterNameKey
    // Rows lacking a numeric x or y are skipped, and ids keep the original row index, so ids can
    // have gaps.
    return data.mapIndexedNotNull { index, row ->
        val x = row[xKey]?.doubleValue() ?: return@mapIndexedNotNull null
        val y = row[yKey]?.doubleValue() ?: return@mapIndexedNotNull null
        ChartScatterPoint(
            id = index.toString(),
            xValue = x,
            yValue = y,
            name = nameKey?.let { row[it]?.stringValue() },
        )
    }
}

fun MobileChartRuntime.pieSlices(): List<ChartPieSlice> {
    val valueKey = pieValueKey
    if (xField.isBlank() || valueKey.isBlank()) return emptyList()
    val slices = data.mapIndexedNotNull { index, row ->
        val value = row[valueKey]?.doubleValue() ?: return@mapIndexedNotNull null
        // Zero and negative values are dropped since they cannot form a slice.
        if (value <= 0.0) return@mapIndexedNotNull null
        ChartPieSlice(
            id = index.toString(),
            name = row[xField]?.stringValue()?.trim()?.takeIf { it.isNotEmpty() } ?: "Item ${index + 1}",
            value = value,
        )
    }
    val sortByValue = optionObject("pieOptions")["sortByValue"]?.booleanValue() ?: false
    return if (sortByValue) {
        // Kotlin's sortedByDescending is stable, so equal values keep their row order.
        slices.sortedByDescending { it.value }
    } else {
        slices
    }
}

/**
 * Generic accessors for option keys that have no dedicated property; each returns null when the
 * group or key is missing or of the wrong type.
 */
fun MobileChartRuntime.optionString(group: String, key: String): String? =
    optionObject(group)[key]?.stringValue()

fun MobileChartRuntime.optionDouble(group: String, key: String): Double? =
    optionObject(group)[key]?.doubleValue()

fun MobileChartRuntime.optionBoolean(group: String, key: String): Boolean? =
    optionObject(group)[key]?.booleanValue()

val MobileChartRuntime.radialMode: String
    get() = optionObject("radialOptions")["mode"]?.stringValue()
        ?.takeIf { it == "tableRows" || it == "rowFields" }
        ?: "tableRows"

val MobileChartRuntime.radialValueKeys: List<String>
    get() {
        // A valueKeys entry that is not an array becomes an empty list through runCatching, and
        // blank entries are removed.
        val explicitKeys = optionObject("radialOptions")["valueKeys"]
            ?.runCatching { jsonArray }
            ?.getOrNull()
            ?.mapNotNull { it.stringValue()?.takeIf(String::isNotBlank) }
            .orEmpty()
        // An empty explicit list falls back to all series keys.
        if (explicitKeys.isNotEmpty()) return explicitKeys
        return yFields.map { it.key }
    }

fun MobileChartRuntime.radialData(): ChartRadialData {
    // rowFields plots several fields of one chosen row; tableRows plots one field across all rows.
    return if (radialMode == "rowFields") {
        radialRowFieldsData()
    } else {
        radialTableRowsData()
    }
}

private fun MobileChartRuntime.radialTableRowsData(): ChartRadialData {
    // Only the first value key is used in this mode.
    val valueKey = radialValueKeys.firstOrNull() ?: return ChartRadialData(emptyList())
    val field = yFields.firstOrNull { it.key == valueKey }
    val items = data.mapIndexedNotNull { index, row ->
        val value = row[valueKey]?.doubleValue() ?: return@mapIndexedNotNull null
        // NaN, infinite and negative values cannot be drawn as bars, so those rows are skipped.
        if (!value.isFinite() || value < 0.0) return@mapIndexedNotNull null
        ChartRadialItem(
            id = "$index:$valueKey",
            key = valueKey,
            label = row[xField]?.stringValue()?.trim()?.takeIf { it.isNotEmpty() }
                ?: "Item ${index + 1}",
            value = value,
        )
    }
    return ChartRadialData(items)
}

private fun MobileChartRuntime.radialRowFieldsData(): ChartRadialData {
    // With no rows there is nothing to select, so the result is empty.
    val row = selectedRadialRow() ?: return ChartRadialData(emptyList())
    val valueKeys = radialValueKeys
    val items = valueKeys.mapNotNull { key ->
        val value = row[key]?.doubleValue() ?: return@mapNotNull null
        // Same filtering as table mode, but per field of the one selected row.
        if (!value.isFinite() || value < 0.0) return@mapNotNull null
        val field = yFields.firstOrNull { it.key == key }
        ChartRadialItem(
            id = "field:$key",
            key = key,
            label = field?.label?.takeIf { it.isNotBlank() } ?: key,
            value = value,
        )
    }
    return ChartRadialData(items)
}

private fun MobileChartRuntime.selectedRadialRow(): Map<String, JsonElement>? {
    if (data.isEmpty()) return null
    val options = optionObject("radialOptions")
    // Precedence is index, then key match on the x field, then the first row; a fractional index
    // such as 2.7 truncates to 2, and an out-of-range index is ignored.
    val selectedIndex = options["selectedRowIndex"]?.doubleValue()?.toInt()
    if (selectedIndex != null && selectedIndex in data.indices) return data[selectedIndex]

    val selectedKey = options["selectedRowKey"]?.stringValue()?.takeIf { it.isNotBlank() }
    if (selectedKey != null && xField.isNotBlank()) {
        // Compares the row's x value as text, so the first matching row wins when names repeat.
        data.firstOrNull { row -> row[xField]?.stringValue() == selectedKey }?.let { return it }
    }

    return data.firstOrNull()
}

val MobileChartRuntime.radialInnerRadius: Double
    get() = radialRadiusOption("innerRadius", 0.35)

val MobileChartRuntime.radialOuterRadius: Double
    get() = radialRadiusOption("outerRadius", 0.9)

val MobileChartRuntime.radialBarSize: Double?
    get() = optionObject("radialOptions")["barSize"]?.doubleValue()?.takeIf { it > 0.0 }

val MobileChartRuntime.radialStartAngle: Double
    get() = optionObject("radialOptions")["startAngle"]?.doubleValue() ?: -90.0

val MobileChartRuntime.radialEndAngle: Double
    get() = optionObject("radialOptions")["endAngle"]?.doubleValue() ?: 270.0

val MobileChartRuntime.radialLinesVisible: Boolean
    get() = optionObject("radialOptions")["radialLines"]?.booleanValue() ?: false

val MobileChartRuntime.radialBackgroundVisible: Boolean
    get() = optionObject("radialOptions")["background"]?.booleanValue() ?: true

val MobileChartRuntime.radialLabelVisible: Boolean
    get() = optionObject("radialOptions")["label"]?.booleanValue() ?: false

val MobileChartRuntime.radialLabelPosition: String
    get() = optionObject("radialOptions")["labelPosition"]?.stringValue() ?: "center"

// Values above 1 (or suffixed with "%") are read as percentages of the full radius.
private fun MobileChartRuntime.radialRadiusOption(key: String, fallback: Double): Double {
    val raw = optionObject("radialOptions")[key] ?: return fallback
    raw.doubleValue()?.let {
        // Values up to 1 are fractions and larger ones percents: 0.4 stays 0.4, 40 becomes 0.4,
        // 150 clamps to 1.0, and -0.2 clamps to 0.0.
        val normalized = if (it <= 1.0) it else it / 100.0
        return normalized.coerceIn(0.0, 1.0)
    }
    // Reached for text a number parse rejects, such as "40%", which becomes 0.4.
    raw.stringValue()?.trim()?.let { value ->
        if (value.endsWith("%")) {
            value.removeSuffix("%").toDoubleOrNull()?.let { return (it / 100.0).coerceIn(0.0, 1.0) }
        }
        value.toDoubleOrNull()?.let {
            val normalized = if (it <= 1.0) it else it / 100.0
            return normalized.coerceIn(0.0, 1.0)
        }
    }
    // Unparseable text, booleans, arrays and objects all use the caller's default.
    return fallback
}

// Returns the nested options object for the group, or an empty object when absent or not an object.
private fun MobileChartRuntime.optionObject(key: String): JsonObject =
    options?.chartObject()?.get(key)?.chartObject() ?: JsonObject(emptyMap())

/**
 * runCatching turns the exception thrown for a non-object element into null, so callers can chain
 * with ?.
 */
private fun JsonElement.chartObject(): JsonObject? =
    runCatching { jsonObject }.getOrNull()

/**
 * Any primitive gives its literal text, so the number 2024 reads as "2024"; arrays and objects
 * give null.
 */
private fun JsonElement.stringValue(): String? =
    runCatching { jsonPrimitive.content }.getOrNull()

/**
 * Non-numeric primitives give null via doubleOrNull, and non-primitives give null via runCatching.
 */
private fun JsonElement.doubleValue(): Double? =
    runCatching { jsonPrimitive.doubleOrNull }.getOrNull()

/**
 * Only JSON booleans parse; other primitives and structures give null.
 */
private fun JsonElement.booleanValue(): Boolean? =
    runCatching { jsonPrimitive.booleanOrNull }.getOrNull()
