/*
 * Decodes a comment-list reply with kotlinx.serialization; every field except ok defaults to null,
 * so replies omitting them still decode.
 */
package top.role.android.feature.reading.comment

import kotlinx.serialization.Serializable

@Serializable
data class ContentCommentListResponse(
    val ok: Boolean,
    val channel: ContentCommentChannel? = null,
    val comments: List<ContentCommentItem>? = null,
    val code: String? = null,
    val reason: String? = null,
)
