/*
 * Describes one chart series as plain serializable data; only key and label are required, and
 * every styling field defaults to null.
 */
package top.role.android.core.model.chart

import kotlinx.serialization.Serializable

/**
 * Input that omits an optional property decodes with that property's null default.
 */
@Serializable
data class MobileChartYField(
    val key: String,
    val label: String,
    val color: String? = null,
    val unit: String? = null,
    val axis: String? = null,
    val axisId: String? = null,
    val seriesType: String? = null,
    val dot: Boolean? = null,
    val strokeDasharray: String? = null,
    val opacity: Double? = null,
    val strokeWidth: Double? = null,
)
