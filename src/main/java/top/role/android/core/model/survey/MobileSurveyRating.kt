package top.role.android.core.model.survey

import kotlinx.serialization.Serializable

/**
 * Optional bounds and end labels of a rating question; absent keys decode as null.
 */
@Serializable
data class MobileSurveyRating(
    val min: Double? = null,
    val max: Double? = null,
    val minLabel: String? = null,
    val maxLabel: String? = null,
)
