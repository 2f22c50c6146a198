/*
 * Talks to backend functions about likes and ratings on one content target: it streams the
 * interaction state, toggles a like and sets a rating. All three calls build the same target
 * argument map, so each function receives the same identifying keys.
 */
package top.role.android.feature.reading.interaction

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import top.role.android.core.convex.ConvexMobileClient

class ContentInteractionRepository(private val convex: ConvexMobileClient) {

    fun observeState(target: ContentInteractionTarget): Flow<ContentInteractionStateResponse> {
        return convex.rawClient
            .subscribe<ContentInteractionStateResponse>(STATE_PATH, targetArgs(target))
            .map { it.getOrThrow() }
    }

    suspend fun toggleLike(target: ContentInteractionTarget): ContentInteractionLikeResponse {
        return convex.rawClient.mutation<ContentInteractionLikeResponse>(
            TOGGLE_LIKE_PATH,
            targetArgs(target),
        )
    }

    suspend fun setRating(
        target: ContentInteractionTarget,
        ratingValue: Double,
    ): ContentInteractionRatingResponse {
        // A mutable copy is needed because buildMap returns a read-only map; the rating is then
        // sent alongside the target keys.
        val args = targetArgs(target).toMutableMap()
        args["ratingValue"] = ratingValue
        return convex.rawClient.mutation<ContentInteractionRatingResponse>(
            SET_RATING_PATH,
            args,
        )
    }

    /**
     * The target type is sent as its enum constant name, and spaceId and topicId are sent only
     * when they are non-null.
     */
    private fun targetArgs(target: ContentInteractionTarget): Map<String, Any> {
        return buildMap {
            put("targetType", target.targetType.name)
            put("targetId", target.targetId)
            target.spaceId?.let { put("spaceId", it) }
            target.topicId?.let { put("topicId", it) }
        }
    }

    companion object {
        private const val STATE_PATH = "mobile/native/content/interaction:getInteractionState"
        private const val TOGGLE_LIKE_PATH = "mobile/native/content/interaction:toggleLike"
        private const val SET_RATING_PATH = "mobile/native/content/interaction:setRating"
    }
}
