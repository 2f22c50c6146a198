/*
 * Groups three topic sections with a screen-wide loading flag that defaults to true, unlike each
 * section's.
 */
package top.role.android.feature.discover.topic

data class TopicListUiState(
    val isLoading: Boolean = true,
    val featured: TopicListSectionState = TopicListSectionState(),
    val following: TopicListSectionState = TopicListSectionState(),
    val latest: TopicListSectionState = TopicListSectionState(),
)
