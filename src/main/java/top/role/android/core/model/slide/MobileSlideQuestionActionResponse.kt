/*
 * Result of a slide question action, mapped with kotlinx.serialization.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

/**
 * Only ok is required; other fields become null when missing from decoded input.
 */
@Serializable
data class MobileSlideQuestionActionResponse(
    val ok: Boolean,
    val code: String? = null,
    val message: String? = null,
    val id: String? = null,
    val status: String? = null,
    val answeredAt: Double? = null,
    val hiddenAt: Double? = null,
)
