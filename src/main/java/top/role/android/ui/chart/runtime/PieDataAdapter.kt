/*
 * Turns the chart's "pieOptions" settings and data into a pie model. pieModel calls pieSlices,
 * which builds slices according to pieDataMode, keeps only finite positive values and, unless
 * turned off, sorts them largest first. The radius, padding and label getters read single options
 * and fall back to defaults when an option is missing or out of range.
 */
package top.role.android.ui.chart.runtime

import top.role.android.core.model.chart.MobileChartRuntime

/**
 * Any mode other than "categoryValue", including a missing one, falls back to RowFields.
 */
internal val MobileChartRuntime.pieDataMode: PieDataMode
    get() = when (optionString("pieOptions", "mode")) {
        "categoryValue" -> PieDataMode.CategoryValue

        else -> PieDataMode.RowFields
    }

/**
 * A blank or missing selectedYKey falls back to the first y field, then to an empty key, which
 * makes category-value mode produce no slices.
 */
internal val MobileChartRuntime.pieValueKey: String
    get() = optionString("pieOptions", "selectedYKey")
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?: yFields.firstOrNull()?.key
        ?: ""

internal val MobileChartRuntime.pieOuterRadius: Double?
    get() = optionDouble("pieOptions", "outerRadius")
        ?.takeIf { it.isFinite() && it > 0.0 }

/**
 * Example: innerRadius 40 with no outerRadius gives 40 / 80 = 0.5, while 0.6 stays 0.6; negatives
 * become 0 and the cap of 0.90 always leaves a visible ring.
 */
internal val MobileChartRuntime.pieInnerRadius: Double
    get() {
        val rawInnerRadius =
            optionDouble("pieOptions", "innerRadius")?.takeIf { it.isFinite() }
                ?: return 0.0

        val outer =
            pieOuterRadius?.toDouble() ?: 80.0

        // Values up to 1.0 are already a ratio; larger values are absolute radii relative to the outer radius.
        val ratio =
            if (rawInnerRadius <= 1.0) {
                rawInnerRadius
            } else {
                rawInnerRadius / outer
            }

        return ratio.coerceIn(0.0, 0.90)
    }

internal val MobileChartRuntime.isDonutChart: Boolean
    get() = pieInnerRadius > 0.0

/**
 * A missing value means no gap between slices, and larger values are held to 20.
 */
internal val MobileChartRuntime.piePaddingAngle: Double
    get() = optionDouble("pieOptions", "paddingAngle")
        ?.coerceIn(0.0, 20.0)
        ?: 0.0

internal val MobileChartRuntime.pieLabelVisible: Boolean
    get() = optionBoolean("pieOptions", "label") ?: true

internal val MobileChartRuntime.pieLabelFontSize: Double?
    get() = optionDouble("pieOptions", "labelFontSize")
        ?.takeIf { it.isFinite() && it > 0.0 }

internal val MobileChartRuntime.pieLabelFontColor: String?
    get() = optionString("pieOptions", "labelFontColor")

internal val MobileChartRuntime.pieSortByValue: Boolean
    get() = optionBoolean("pieOptions", "sortByValue") ?: true

internal fun MobileChartRuntime.pieSlices(): List<ChartPieSlice> {
    val slices =
        when (pieDataMode) {
            PieDataMode.CategoryValue ->
                pieCategoryValueSlices()

            PieDataMode.RowFields ->
                pieRowFieldsSlices()
        }

    // The sort is stable, so slices with equal values keep their source order.
    return if (pieSortByValue) {
        slices.sortedByDescending { it.value }
    } else {
        slices
    }
}

private fun MobileChartRuntime.pieCategoryValueSlices(): List<ChartPieSlice> {
    val valueKey =
        pieValueKey

    if (xField.isBlank() || valueKey.isBlank()) {
        return emptyList()
    }

    // Skipped rows still advance index, so ids and "Item n" labels follow the original row
    // positions.
    return data.mapIndexedNotNull { index, row ->
        val value =
            row[valueKey]
                ?.chartDoubleValue()
                ?.takeIf { it.isFinite() && it > 0.0 }
                ?: return@mapIndexedNotNull null

        val label =
            row[xField]
                ?.chartStringValue()
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: "Item ${index + 1}"

        ChartPieSlice(
            id = index.toString(),
            name = label,
            value = value,
        )
    }
}

private fun MobileChartRuntime.pieRowFieldsSlices(): List<ChartPieSlice> {
    // Only one chosen row is read, and each selected field becomes one slice.
    val row =
        selectedChartRow("pieOptions") ?: return emptyList()

    return selectedChartFields("pieOptions").mapNotNull { field ->
        val value =
            row[field.key]
                ?.chartDoubleValue()
                ?.takeIf { it.isFinite() && it > 0.0 }
                ?: return@mapNotNull null

        ChartPieSlice(
            id = "field:${field.key}",
            name = field.label,
            value = value,
            fieldIndex = yFields.indexOfFirst { it.key == field.key }.takeIf { it >= 0 },
            fieldColor = field.color,
        )
    }
}

internal fun MobileChartRuntime.pieModel(): PieModel {
    val safeSlices =
        pieSlices()

    // Every kept value is positive, so total is zero only when there are no slices.
    return PieModel(
        mode = pieDataMode,
        slices = safeSlices,
        total = safeSlices.sumOf { it.value },
    )
}
