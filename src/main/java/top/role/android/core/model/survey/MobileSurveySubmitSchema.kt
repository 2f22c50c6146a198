/*
 * Holds a survey's question count, field ids, required field ids and supported question types as
 * serializable data.
 */
package top.role.android.core.model.survey

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any key is absent.
 */
@Serializable
data class MobileSurveySubmitSchema(
  val questionCount: Double = 0.0,
  val requiredFieldIds: List<String> = emptyList(),
  val fieldIds: List<String> = emptyList(),
  val supportedQuestionTypes: List<String> = emptyList(),
)
