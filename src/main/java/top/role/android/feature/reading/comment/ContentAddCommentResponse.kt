/*
 * Serializable add-comment result: an ok flag, with commentId, code and reason null when absent.
 */
package top.role.android.feature.reading.comment

import kotlinx.serialization.Serializable

@Serializable
data class ContentAddCommentResponse(
    val ok: Boolean,
    val commentId: String? = null,
    val code: String? = null,
    val reason: String? = null,
)
