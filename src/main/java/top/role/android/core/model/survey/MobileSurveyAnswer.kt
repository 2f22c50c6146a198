/*
 * Serializable pairing of a survey field id with its answer, held as a string.
 */
package top.role.android.core.model.survey

import kotlinx.serialization.Serializable

@Serializable
data class MobileSurveyAnswer(
    val fieldId: String,
    val value: String,
)
