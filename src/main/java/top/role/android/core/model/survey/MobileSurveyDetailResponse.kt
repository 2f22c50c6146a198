/*
 * Holds a mobile survey detail reply decoded by kotlinx.serialization; ok is its only required
 * field.
 */
package top.role.android.core.model.survey

import kotlinx.serialization.Serializable

/**
 * Keys missing from the input take the defaults below: null, or an empty list.
 */
@Serializable
data class MobileSurveyDetailResponse(
    val ok: Boolean,
    val code: String? = null,
    val survey: MobileSurveyDetail? = null,
    val items: List<MobileSurveyItem> = emptyList(),
    val groups: List<MobileSurveyGroup> = emptyList(),
    val submitSchema: MobileSurveySubmitSchema? = null
)
