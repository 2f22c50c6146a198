/*
 * Holds one survey item as a kotlinx.serialization record; only id, kind and type must be present,
 * and every other field falls back to null, false or an empty list when the input omits it.
 */
package top.role.android.core.model.survey

import kotlinx.serialization.Serializable

/**
 * Decoding fails with a missing-field error if id, kind or type is absent; numeric fields such as
 * headingLevel and ratingScale are Double.
 */
@Serializable
data class MobileSurveyItem(
    val id: String,
    val kind: String,
    val type: String,
    val content: String? = null,
    val headingLevel: Double? = null,
    val fieldId: String? = null,
    val title: String? = null,
    val description: String? = null,
    val required: Boolean = false,
    val choiceVariant: String? = null,
    val options: List<MobileSurveyOption> = emptyList(),
    val placeholder: String? = null,
    val ratingScale: Double? = null,
    val rating: MobileSurveyRating? = null,
    val booleanVariant: String? = null,
    val booleanLabels: MobileSurveyBooleanLabels? = null,
    val min: Double? = null,
    val max: Double? = null,
    val step: Double? = null,
    val reason: String? = null,
)
