/*
 * Holds one comment on some content as decoded by kotlinx.serialization, with author details and
 * per-viewer flags such as myLiked and canDelete.
 */
package top.role.android.feature.reading.comment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id reads the "_id" key, and the defaulted nullable fields may be absent; any other missing
 * key makes decoding fail.
 */
@Serializable
data class ContentCommentItem(
    @SerialName("_id") val id: String,
    val targetType: String,
    val targetId: String,
    val kind: ContentCommentKind,
    val authorKind: ContentCommentKind,
    val authorId: String? = null,
    val authorName: String? = null,
    val authorAvatarUrl: String? = null,
    val content: String,
    val quotedCommentId: String? = null,
    val channel: ContentCommentChannel,
    val hidden: Boolean,
    val createdAt: Double,
    val likeCount: Double,
    val myLiked: Boolean,
    val canDelete: Boolean,
)
