package top.role.android.core.model.survey

import kotlinx.serialization.Serializable

/**
 * analysisKey and score default to null, so serialized input may omit them.
 */
@Serializable
data class MobileSurveyOption(
    /** Option identifier. */
    val id: String,
    /** Option label. */
    val label: String,
    /** Value of the option. */
    val value: String,
    /** Optional analysis key. */
    val analysisKey: String? = null,
    /** Optional numeric score. */
    val score: Double? = null,
)
