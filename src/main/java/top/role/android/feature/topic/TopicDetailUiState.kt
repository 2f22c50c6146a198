/*
 * Screen state for topic detail; it starts as loading, with no detail and no error.
 */
package top.role.android.feature.topic

import top.role.android.core.model.topic.TopicDetailResponse

data class TopicDetailUiState(
    val isLoading: Boolean = true,
    val detail: TopicDetailResponse? = null,
    val errorMessage: String? = null,
)
