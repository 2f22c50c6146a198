/*
 * Decodes an ok flag plus optional code and reason, which default to null when absent.
 */
package top.role.android.feature.reading.comment

import kotlinx.serialization.Serializable

@Serializable
data class ContentHideCommentResponse(
    val ok: Boolean,
    val code: String? = null,
    val reason: String? = null,
)
