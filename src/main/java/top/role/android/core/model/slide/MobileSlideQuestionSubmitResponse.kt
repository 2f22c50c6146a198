/*
 * Serializable submit result with a required ok flag; code, message and id default to null when
 * missing.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

@Serializable
data class MobileSlideQuestionSubmitResponse(
    val ok: Boolean,
    val code: String? = null,
    val message: String? = null,
    val id: String? = null,
)
