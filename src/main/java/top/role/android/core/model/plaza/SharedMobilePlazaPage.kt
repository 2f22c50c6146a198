/*
 * Groups the plaza page's five content lists into one serializable value.
 */
package top.role.android.core.model.plaza

import kotlinx.serialization.Serializable

/**
 * Absent fields decode as empty lists through the defaults.
 */
@Serializable
data class SharedMobilePlazaPage(
    val featuredItems: List<MiniEntityCard> = emptyList(),
    val followingItems: List<MiniEntityCard> = emptyList(),
    val latestItems: List<MiniEntityCard> = emptyList(),
    val publicDocs: List<MiniPublishedItem> = emptyList(),
    val publicTopics: List<MiniTopicListItem> = emptyList(),
)
