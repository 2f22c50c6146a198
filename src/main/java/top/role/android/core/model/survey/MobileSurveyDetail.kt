/*
 * Holds one survey's details for kotlinx serialization; id, title and responseKind must be present
 * when decoding, while every other field falls back to its default.
 */
package top.role.android.core.model.survey

import kotlinx.serialization.Serializable

/**
 * Counts and timestamps are Doubles defaulting to 0.0, so a missing value decodes as zero.
 */
@Serializable
data class MobileSurveyDetail(
    val id: String,
    val title: String,
    val description: String = "",
    val responseKind: String,
    val coverImageUrl: String = "",
    val primaryColor: String = "",
    val backgroundColor: String = "",
    val views: Double = 0.0,
    val responses: Double = 0.0,
    val publishedAt: Double = 0.0,
    val updatedAt: Double = 0.0,
)
