/*
 * Wraps four Convex server functions for content comments: a live subscription to a target's
 * comment list, plus mutations to add, hide and like-toggle comments. Each method builds an
 * argument map, partly from a ContentInteractionTarget, and passes it with a fixed function path
 * to the raw client. No state is kept between calls.
 */
package top.role.android.feature.reading.comment

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.feature.reading.interaction.ContentInteractionTarget

class ContentCommentRepository(
    private val convex: ConvexMobileClient,
) {
    fun observeComments(
        target: ContentInteractionTarget,
        limit: Int = 50,
    ): Flow<Result<ContentCommentListResponse>> {
        // spaceId and topicId are added only when non-null, so the server sees missing keys rather
        // than null values.
        val args = buildMap<String, Any?> {
            put("targetType", target.targetType.name)
            put("targetId", target.targetId)
            // limit is sent as a Double, e.g. the default 50 becomes 50.0.
            put("limit", limit.toDouble())
            target.spaceId?.let { put("spaceId", it) }
            target.topicId?.let { put("topicId", it) }
        }
        // Each emission of the returned Flow is wrapped in a Result.
        return convex.rawClient.subscribe<ContentCommentListResponse>(CONTENT_COMMENT_LIST, args)
    }

    suspend fun addComment(
        target: ContentInteractionTarget,
        content: String,
        quotedCommentId: String? = null,
    ): ContentAddCommentResponse {
        val args = buildMap<String, Any?> {
            put("targetType", target.targetType.name)
            put("targetId", target.targetId)
            put("content", content)
            target.spaceId?.let { put("spaceId", it) }
            target.topicId?.let { put("topicId", it) }
            // quotedCommentId follows the same rule: the key appears only when a quoted comment is
            // given.
            quotedCommentId?.let { put("quotedCommentId", it) }
        }
        return convex.rawClient.mutation<ContentAddCommentResponse>(ADD_COMMENT, args)
    }

    suspend fun hideComment(commentId: String): ContentHideCommentResponse {
        // Hiding sends only the comment id, with no target or scope fields.
        return convex.rawClient.mutation<ContentHideCommentResponse>(
            HIDE_COMMENT,
            mapOf("commentId" to commentId),
        )
    }

    suspend fun toggleCommentLike(
        target: ContentInteractionTarget,
        commentId: String,
    ): ContentCommentLikeResponse {
        // Unlike the list and add calls, targetType and targetId are not sent; only the comment id
        // and the optional space and topic scope.
        val args = buildMap<String, Any?> {
            put("commentId", commentId)
            target.spaceId?.let { put("spaceId", it) }
            target.topicId?.let { put("topicId", it) }
        }
        return convex.rawClient.mutation<ContentCommentLikeResponse>(TOGGLE_COMMENT_LIKE, args)
    }

    /**
     * Function paths are matched against server names exactly, so renaming one breaks that call.
     */
    companion object {
        private const val CONTENT_COMMENT_LIST = "mobile/native/content/comment:getCommentList"
        private const val ADD_COMMENT = "mobile/native/content/comment:addComment"
        private const val HIDE_COMMENT = "mobile/native/content/comment:hideComment"
        private const val TOGGLE_COMMENT_LIKE = "mobile/native/content/comment:toggleCommentLike"
    }
}
