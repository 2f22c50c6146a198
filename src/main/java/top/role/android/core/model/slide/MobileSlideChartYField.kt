/*
 * Defines a serializable record whose key and label are required, while every styling property is
 * optional.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

/**
 * Absent optional properties decode to null, but input missing key or label fails to decode.
 */
@Serializable
data class MobileSlideChartYField(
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
