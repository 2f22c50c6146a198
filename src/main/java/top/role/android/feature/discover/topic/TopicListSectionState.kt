/*
 * Holds one topic section's cards, initial and next-page loading flags, completion flag, next-page
 * cursor and error message as immutable data.
 */
package top.role.android.feature.discover.topic

import top.role.android.core.model.topic.MobileTopicCard

data class TopicListSectionState(
    val items: List<MobileTopicCard> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isDone: Boolean = false,
    val continueCursor: String? = null,
    val errorMessage: String? = null,
)
