/*
 * Serializable like reply: ok is required; liked, code and reason decode as null when absent.
 */
package top.role.android.feature.reading.comment

import kotlinx.serialization.Serializable

@Serializable
data class ContentCommentLikeResponse(
    val ok: Boolean,
    val liked: Boolean? = null,
    val code: String? = null,
    val reason: String? = null,
)
