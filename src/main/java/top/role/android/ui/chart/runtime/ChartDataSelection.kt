/*
 * Reads a chart runtime's per-group options to choose the highlighted data row and the visible y
 * fields. A row is matched first by comparing selectedRowKey with each row's x-field value.
 * Failing that, it is picked by an integral selectedRowIndex, defaulting to the first row. Fields
 * are filtered by the valueKeys array when one is present.
 */
package top.role.android.ui.chart.runtime

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.core.model.chart.MobileChartYField

fun MobileChartRuntime.selectedChartRow(group: String): Map<String, JsonElement>? {
    val options = optionObject(group)
    options?.get("selectedRowKey")?.let { selected ->
        data.firstOrNull { row -> row[xField]?.let { selected.chartSelectionKeysEqual(it) } == true }
            ?.let { return it }
    }
    // An index that is non-integral or outside the Int range counts as missing and falls back to
    // 0. getOrNull returns null when the data is empty or the index is past the end.
    return data.getOrNull(
        options?.get("selectedRowIndex")
            ?.chartDoubleValue()
            ?.takeIf { value ->
                value % 1.0 == 0.0 &&
                    value in Int.MIN_VALUE.toDouble()..Int.MAX_VALUE.toDouble()
            }
            ?.toInt()
            ?: 0,
    )
}

fun MobileChartRuntime.selectedChartFields(group: String): List<MobileChartYField> {
    // Without a valueKeys array every y field is returned, while an empty array hides them all.
    val valueKeys = optionObject(group)?.get("valueKeys") as? JsonArray ?: return yFields
    val allowed = valueKeys.mapNotNull { it.chartStringValue() }.toSet()
    return yFields.filter { it.key in allowed }
}

/**
 * The first kind both sides yield decides equality, checked in the order string, number, boolean.
 * If no kind is shared, the keys differ.
 */
private fun JsonElement.chartSelectionKeysEqual(other: JsonElement): Boolean {
    val left = chartStringValue()
    val right = other.chartStringValue()
    if (left != null && right != null) return left == right
    val numberLeft = chartDoubleValue()
    val numberRight = other.chartDoubleValue()
    if (numberLeft != null && numberRight != null) return numberLeft == numberRight
    val booleanLeft = chartBooleanValue()
    val booleanRight = other.chartBooleanValue()
    return booleanLeft != null && booleanRight != null && booleanLeft == booleanRight
}
