package top.role.android.core.model.survey

import kotlinx.serialization.Serializable

/**
 * Optional labels for boolean answers.
 */
@Serializable
public data class MobileSurveyBooleanLabels(
    public val trueLabel: String? = null,
    public val falseLabel: String? = null,
)
