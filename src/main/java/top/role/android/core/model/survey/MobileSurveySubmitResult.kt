/*
 * Serializable result of a submit call: a success flag plus optional code, response details,
 * message and missing field ids.
 */
package top.role.android.core.model.survey

import kotlinx.serialization.Serializable

/**
 * When decoding, only ok is required; absent keys take null or an empty list.
 */
@Serializable
data class MobileSurveySubmitResult(
    val ok: Boolean,
    val code: String? = null,
    val responseId: String? = null,
    val responseKind: String? = null,
    val message: String? = null,
    val missingFieldIds: List<String> = emptyList(),
)
