/*
 * Turns the chart runtime's "radialOptions" settings and data into radial chart items, a model and
 * styling values. The mode option picks one of two item builders: one item per data row, read from
 * the first selected field, or one item per selected field, read from a single selected row. Both
 * builders drop values that are missing, non-numeric, non-finite or negative. radialModel bundles
 * the items with their largest value. The style getters return defaults when an option is absent
 * and clamp ranged values.
 */
package top.role.android.ui.chart.runtime

import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.core.model.chart.MobileChartYField

internal val MobileChartRuntime.radialMode: ChartRadialMode
    get() = when (optionString("radialOptions", "mode")) {
        "tableRows" -> ChartRadialMode.TableRows
        else -> ChartRadialMode.RowFields
    }

internal val MobileChartRuntime.radialValueKeys: List<String>
    get() = selectedChartFields("radialOptions").map(MobileChartYField::key)

internal fun MobileChartRuntime.radialItems(): List<ChartRadialItem> =
    when (radialMode) {
        ChartRadialMode.TableRows -> radialTableRowItems()
        ChartRadialMode.RowFields -> radialRowFieldItems()
    }

private fun MobileChartRuntime.radialTableRowItems(): List<ChartRadialItem> {
    // Only the first selected field is read in this mode, and no selected field gives an empty
    // list.
    val valueKey = radialValueKeys.firstOrNull() ?: return emptyList()
    // The original row index is kept even when earlier rows are dropped, so if only rows 0 and 2
    // are usable their ids are "0:key" and "2:key".
    return data.mapIndexedNotNull { rowIndex, row ->
        val value = row[valueKey]
            ?.chartDoubleValue()
            ?.takeIf { it.isFinite() && it >= 0.0 }
            ?: return@mapIndexedNotNull null
        // A missing or blank x value falls back to a 1-based name, so the third row becomes "Item
        // 3".
        val label = row[xField]
            ?.chartStringValue()
            ?.trim()
            ?.takeIf(String::isNotEmpty)
            ?: "Item ${rowIndex + 1}"
        ChartRadialItem(
            id = "$rowIndex:$valueKey",
            label = label,
            value = value,
        )
    }
}

private fun MobileChartRuntime.radialRowFieldItems(): List<ChartRadialItem> {
    val row = selectedChartRow("radialOptions") ?: return emptyList()
    // Every selected field is read from the same selected row, and fields without a usable value
    // are skipped.
    return selectedChartFields("radialOptions").mapNotNull { field ->
        val value = row[field.key]
            ?.chartDoubleValue()
            ?.takeIf { it.isFinite() && it >= 0.0 }
            ?: return@mapNotNull null
        ChartRadialItem(
            id = "field:${field.key}",
            label = field.label.trim().ifEmpty { field.key },
            value = value,
            fieldIndex = yFields.indexOfFirst { it.key == field.key }.takeIf { it >= 0 },
            fieldColor = field.color,
        )
    }
}

internal fun MobileChartRuntime.radialModel(): RadialModel {
    val items = radialItems()
    // The maximum is always positive: no items, or only zero values, give 1.0.
    val maximumValue = items.maxOfOrNull { it.value }
        ?.takeIf { it.isFinite() && it > 0.0 }
        ?: 1.0
    return RadialModel(radialMode, items, maximumValue)
}

internal val MobileChartRuntime.radialInnerRadius: Double
    get() = radialRadiusOption("innerRadius", 0.35)

internal val MobileChartRuntime.radialOuterRadius: Double
    get() = radialRadiusOption("outerRadius", 0.9)

internal val MobileChartRuntime.radialBarSize: Double?
    get() = optionDouble("radialOptions", "barSize")?.takeIf { it.isFinite() && it > 0.0 }

/**
 * The default start of 90 and end of -270 span a full 360 degrees.
 */
internal val MobileChartRuntime.radialStartAngle: Double
    get() = radialFiniteOption("startAngle", 90.0)

internal val MobileChartRuntime.radialEndAngle: Double
    get() = radialFiniteOption("endAngle", -270.0)

internal val MobileChartRuntime.radialLinesVisible: Boolean
    get() = optionBoolean("radialOptions", "radialLines") ?: true

internal val MobileChartRuntime.radialGridColor: String?
    get() = optionString("radialOptions", "gridColor")

/**
 * The width is clamped to 0..8, so 12 becomes 8 and -1 becomes 0.
 */
internal val MobileChartRuntime.radialGridStrokeWidth: Double
    get() = radialFiniteOption(
        key = "gridStrokeWidth",
        fallback = 1.0,
    ).coerceIn(0.0, 8.0)

internal val MobileChartRuntime.radialBackgroundVisible: Boolean
    get() = optionBoolean("radialOptions", "background") ?: true

internal val MobileChartRuntime.radialBackgroundColor: String?
    get() = optionString("radialOptions", "backgroundColor")

/**
 * This is null when the option is absent or not finite; otherwise it is clamped to 0..1.
 */
internal val MobileChartRuntime.radialBackgroundOpacity: Double?
    get() = optionDouble("radialOptions", "backgroundOpacity")
        ?.takeIf { it.isFinite() }
        ?.coerceIn(0.0, 1.0)

internal val MobileChartRuntime.radialLabelVisible: Boolean
    get() = optionBoolean("radialOptions", "label") ?: true

internal val MobileChartRuntime.radialLabelPosition: String
    get() = optionString("radialOptions", "labelPosition") ?: "center"

internal val MobileChartRuntime.radialLabelColor: String?
    get() = optionString("radialOptions", "labelColor")

private fun MobileChartRuntime.radialFiniteOption(
    key: String,
    fallback: Double,
): Double = optionDouble("radialOptions", key)?.takeIf { it.isFinite() } ?: fallback

// Accepts a fraction (<= 1), a plain percentage number, or a "NN%" string; result is clamped to 0..1.
private fun MobileChartRuntime.radialRadiusOption(
    key: String,
    fallback: Double,
): Double {
    val value = optionObject("radialOptions")?.get(key) ?: return fallback
    val number = value.chartDoubleValue()?.takeIf { it.isFinite() }
    // Numbers above 1 are read as percentages, so 35 gives 0.35 and 150 is clamped to 1.0.
    if (number != null) return (if (number <= 1.0) number else number / 100.0).coerceIn(0.0, 1.0)
    val text = value.chartStringValue()?.trim() ?: return fallback
    val percent = text.endsWith("%")
    val parsed = text.removeSuffix("%").trim().toDoubleOrNull()?.takeIf { it.isFinite() }
        ?: return fallback
    // A "%" suffix always divides by 100, so "0.5%" gives 0.005 while "0.5" stays 0.5.
    return (if (percent || parsed > 1.0) parsed / 100.0 else parsed).coerceIn(0.0, 1.0)
}
