/*
 * Builds the data model for a radar chart and reads the chart's radarOptions settings, with
 * defaults and limits. radarModel picks one of two ways to gather data. In the first, the fields
 * chosen for one selected row become the spokes of a single series. In the second, categorical
 * points are pivoted into one series per y field, spread over the distinct x labels. Both ways end
 * in createRadarModel, which finds the scale and builds a zero-based radius axis whose tick count
 * comes from radarRadiusTickCount. The remaining properties read the angleTick, radiusTick and
 * radiusAxisLine objects and fall back to defaults when an entry is absent.
 */
package top.role.android.ui.chart.runtime

import kotlinx.serialization.json.JsonObject
import top.role.android.core.model.chart.MobileChartRuntime

/**
 * Any mode other than "tableRows", including a missing one, falls back to RowFields.
 */
internal val MobileChartRuntime.radarDataMode: RadarDataMode
    get() = when (optionString("radarOptions", "mode")) {
        "tableRows" -> RadarDataMode.TableRows
        else -> RadarDataMode.RowFields
    }

internal fun MobileChartRuntime.radarModel(): RadarModel {
    return when (radarDataMode) {
        RadarDataMode.TableRows -> radarTableRowsModel()
        RadarDataMode.RowFields -> radarRowFieldsModel()
    }
}

/**
 * Without a selected row the model has no categories and no series.
 */
private fun MobileChartRuntime.radarRowFieldsModel(): RadarModel {
    val row = selectedChartRow("radarOptions")
        ?: return createRadarModel(RadarDataMode.RowFields, emptyList(), emptyList())
    // Only fields whose value is a finite number are kept, so labels and values stay paired by
    // index; for fields a=3, b="x", c=5 the categories are [a, c] and the values are [3, 5].
    val pairs = selectedChartFields("radarOptions").mapNotNull { field ->
        row[field.key]?.chartDoubleValue()
            ?.takeIf { it.isFinite() }
            ?.let { field to it }
    }
    val categories = pairs.map { it.first.label }
    val values = pairs.map { it.second }
    // A row with no numeric fields gives no series at all rather than an empty polygon.
    val series = if (values.isEmpty()) {
        emptyList()
    } else {
        listOf(
            RadarSeries(
                key = "rowFields",
                label = row[xField]?.chartStringValue() ?: title,
                values = values,
            ),
        )
    }
    return createRadarModel(RadarDataMode.RowFields, categories, series)
}

private fun MobileChartRuntime.radarTableRowsModel(): RadarModel {
    val points = categoricalPoints().filter { it.yValue.isFinite() }
    // Categories keep the order in which x labels first appear across all series.
    val categories = points.map { it.xLabel }.distinct()
    val pointsBySeries = points.groupBy { it.seriesKey }
    // fieldIndex keeps each field's position in yFields even when earlier fields are skipped for
    // having no points.
    val series = yFields.mapIndexedNotNull { fieldIndex, field ->
        val values = pointsBySeries[field.key].orEmpty()
        if (values.isEmpty()) {
            null
        } else {
            // If one series has several points with the same x label, associateBy keeps the last
            // one.
            val valuesByCategory = values.associateBy { it.xLabel }
            RadarSeries(
                key = field.key,
                label = field.label,
                // Categories without a point for this series are drawn at zero.
                values = categories.map { category -> valuesByCategory[category]?.yValue ?: 0.0 },
                fieldIndex = fieldIndex,
                field = field,
            )
        }
    }
    return createRadarModel(RadarDataMode.TableRows, categories, series)
}

private fun MobileChartRuntime.createRadarModel(
    mode: RadarDataMode,
    categories: List<String>,
    series: List<RadarSeries>,
): RadarModel {
    // Empty series, or values such as [0, -2] whose maximum is not positive, give a maxValue of
    // 1.0, so the scale never collapses to zero.
    val maxValue = series.asSequence()
        .flatMap { it.values.asSequence() }
        .filter { it.isFinite() }
        .maxOrNull()
        ?.takeIf { it > 0.0 }
        ?: 1.0
    return RadarModel(
        mode = mode,
        categories = categories,
        series = series,
        maxValue = maxValue,
        range = ChartAxisCalculator.calculate(
            values = listOf(0.0, maxValue),
            policy = ChartAxisPolicy.ZeroBaseline,
            targetTickCount = radarRadiusTickCount,
        ),
    )
}

private val MobileChartRuntime.radarOptions: JsonObject?
    get() = optionObject("radarOptions")

private val MobileChartRuntime.radarAngleTick: JsonObject?
    get() = radarOptions?.get("angleTick")?.chartObject()

private val MobileChartRuntime.radarRadiusTick: JsonObject?
    get() = radarOptions?.get("radiusTick")?.chartObject()

private val MobileChartRuntime.radarAxisLine: JsonObject?
    get() = radarOptions?.get("radiusAxisLine")?.chartObject()

internal val MobileChartRuntime.radarCircularGrid: Boolean
    get() = radarOptions?.get("gridType")?.chartStringValue() == "circle"

// A radius given as a percentage ("80%") becomes a ratio capped at 1.0.
internal val MobileChartRuntime.radarRadiusRatio: Double?
    get() = radarOptions?.get("radius")?.chartStringValue()
        ?.takeIf { it.endsWith("%") }
        ?.dropLast(1)
        ?.toDoubleOrNull()
        ?.takeIf { it.isFinite() && it > 0.0 }
        ?.let { (it / 100.0).coerceAtMost(1.0) }

internal val MobileChartRuntime.radarAbsoluteRadius: Double?
    get() {
        // A valid percentage radius takes precedence: "80%" yields ratio 0.8 and no absolute
        // radius. A value that is not a percentage is read as a number instead, and a positive
        // finite result becomes the absolute radius.
        if (radarRadiusRatio != null) return null
        return radarOptions?.get("radius")?.chartDoubleValue()
            ?.takeIf { it.isFinite() && it > 0.0 }
    }

internal val MobileChartRuntime.radarAngleVisible: Boolean
    get() = radarAngleTick?.get("show")?.chartBooleanValue() ?: true

internal val MobileChartRuntime.radarAngleFormat: String
    get() = radarAngleTick?.get("format")?.chartStringValue() ?: "auto"

/**
 * The value is clamped, then truncated toward zero: 0.5 becomes 1, and 7.9 becomes 7.
 */
internal val MobileChartRuntime.radarAngleMaxChars: Int
    get() = (radarAngleTick?.get("maxChars")?.chartDoubleValue() ?: 6.0)
        .coerceIn(1.0, 100.0)
        .toInt()

internal val MobileChartRuntime.radarAngleFontSize: Double?
    get() = radarAngleTick?.get("fontSize")?.chartDoubleValue()

internal val MobileChartRuntime.radarAngleColor: String?
    get() = radarAngleTick?.get("color")?.chartStringValue()

internal val MobileChartRuntime.radarRadiusTickVisible: Boolean
    get() = radarRadiusTick?.get("show")?.chartBooleanValue() ?: true

internal val MobileChartRuntime.radarRadiusTickLineVisible: Boolean
    get() = radarRadiusTick?.get("showLine")?.chartBooleanValue() ?: true

/**
 * The value is clamped to 2 through 12 ticks, with 5 as the default, and it feeds the radius axis
 * built in createRadarModel.
 */
internal val MobileChartRuntime.radarRadiusTickCount: Int
    get() = (radarRadiusTick?.get("tickCount")?.chartDoubleValue() ?: 5.0)
        .coerceIn(2.0, 12.0)
        .toInt()

internal val MobileChartRuntime.radarRadiusTickFormat: String
    get() = radarRadiusTick?.get("format")?.chartStringValue() ?: "value"

internal val MobileChartRuntime.radarRadiusTickFontSize: Double?
    get() = radarRadiusTick?.get("fontSize")?.chartDoubleValue()

internal val MobileChartRuntime.radarRadiusTickColor: String?
    get() = radarRadiusTick?.get("color")?.chartStringValue()

/**
 * Unlike the tick settings, the axis line is hidden unless show is given as true.
 */
internal val MobileChartRuntime.radarAxisLineVisible: Boolean
    get() = radarAxisLine?.get("show")?.chartBooleanValue() ?: false

internal val MobileChartRuntime.radarAxisLineColor: String?
    get() = radarAxisLine?.get("color")?.chartStringValue()

internal val MobileChartRuntime.radarAxisLineWidth: Double?
    get() = radarAxisLine?.get("width")?.chartDoubleValue()
