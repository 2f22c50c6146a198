/*
 * Holds one chart's settings as an immutable kotlinx-serializable value; each row maps string keys
 * to raw JSON, and options stays untyped JSON.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * When decoding, missing nullable fields and lists take their defaults, while chartId, chartType,
 * title and xField must be present.
 */
@Serializable
data class MobileSlideChartRuntimeConfig(
    val chartId: String,
    val chartType: MobileSlideChartType,
    val title: String,
    val description: String? = null,
    val data: List<Map<String, JsonElement>> = emptyList(),
    val xField: String,
    val xFieldLabel: String? = null,
    val yFields: List<MobileSlideChartYField> = emptyList(),
    val options: JsonElement? = null,
)
