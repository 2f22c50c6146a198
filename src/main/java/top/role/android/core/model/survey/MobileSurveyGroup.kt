/*
 * Serializable group of survey items; every field except id has a default, so input missing those
 * keys still decodes.
 */
package top.role.android.core.model.survey

import kotlinx.serialization.Serializable

@Serializable
data class MobileSurveyGroup(
    val id: String,
    val index: Double = 0.0,
    val title: String = "",
    val questionStart: Double = 0.0,
    val questionEnd: Double = 0.0,
    val questionCount: Double = 0.0,
    val items: List<MobileSurveyItem> = emptyList(),
)
