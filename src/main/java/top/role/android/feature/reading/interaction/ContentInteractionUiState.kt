/*
 * Holds the reading screen's interaction state and derives from it whether likes and ratings are
 * shown or usable, falling back to hidden, disabled or zero values until a state is loaded.
 */
package top.role.android.feature.reading.interaction

data class ContentInteractionUiState(
    val state: ContentInteractionState? = null,
    val isLoading: Boolean = true,
    val isLiking: Boolean = false,
    val isRating: Boolean = false,
    val errorMessage: String? = null
) {
    /**
     * Likes show if either flag is set, so a visible count can appear even while liking is
     * disabled; a null anywhere yields false.
     */
    val showsLikes: Boolean
        get() = state?.context?.interaction?.let { it.likesEnabled || it.showLikes } == true
    val showsLikeCount: Boolean
        get() = state?.context?.interaction?.showLikes == true
    val showsRatings: Boolean
        get() = state?.context?.interaction?.let { it.ratingsEnabled || it.showRatings } == true
    val showsRatingStats: Boolean
        get() = state?.context?.interaction?.showRatings == true
    /**
     * State is non-null once the first check passes, and a like already in flight blocks another.
     */
    val canLike: Boolean
        get() = state?.context?.interaction?.likesEnabled == true &&
            state.capabilities.canLike &&
            !isLiking
    val canRate: Boolean
        get() = state?.context?.interaction?.ratingsEnabled == true &&
            state.capabilities.canRate &&
            !isRating
    val myLiked: Boolean
        get() = state?.summary?.myLiked == true
    val myRating: Double?
        get() = state?.summary?.myRating
    val likeCount: Double
        get() = state?.summary?.likeCount ?: 0.0
    val ratingCount: Double
        get() = state?.summary?.ratingCount ?: 0.0
    val ratingAvg: Double?
        get() = state?.summary?.ratingAvg
    /**
     * Without loaded settings, ratings use a five-point scale.
     */
    val ratingScale: Double
        get() = state?.context?.interaction?.ratingScale ?: 5.0
}
