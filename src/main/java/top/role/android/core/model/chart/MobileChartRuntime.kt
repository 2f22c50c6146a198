/*
 * Serializable chart model. When decoding, omitted optional properties become null or empty lists,
 * while chartId, chartType, title and xField must be present.
 */
package top.role.android.core.model.chart

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class MobileChartRuntime(
    val chartId: String,
    val chartType: MobileChartType,
    val title: String,
    val description: String? = null,
    val data: List<Map<String, JsonElement>> = emptyList(),
    val xField: String,
    val xFieldLabel: String? = null,
    val yFields: List<MobileChartYField> = emptyList(),
    val options: JsonElement? = null
)
