/*
 * Immutable comment-screen state, replaced by copying; like and delete progress is tracked per
 * comment id.
 */
package top.role.android.feature.reading.comment

data class ContentCommentUiState(
    val comments: List<ContentCommentItem> = emptyList(),
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val inputText: String = "",
    val replyingTo: ContentCommentItem? = null,
    val likingCommentIds: Set<String> = emptySet(),
    val deletingCommentIds: Set<String> = emptySet(),
    val errorMessage: String? = null,
) {
    /**
     * Whitespace-only input, or a submit already in flight, disables sending.
     */
    val canSubmit: Boolean
        get() = inputText.isNotBlank() && !isSubmitting
}
