package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

/**
 * The reply of listSlideQuestions. A refusal has ok = false with a code and message and no data.
 */
@Serializable
data class MobileSlideQuestionsResponse(
    val ok: Boolean,
    val code: String? = null,
    val message: String? = null,
    val data: List<MobileSlideQuestionItem>? = null,
)
