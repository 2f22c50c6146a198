/*
 * Serializable page of topic cards; a missing page field decodes as an empty list, but isDone and
 * continueCursor are required.
 */
package top.role.android.core.model.topic

import kotlinx.serialization.Serializable

@Serializable
data class MobileTopicListPage(
    val page: List<MobileTopicCard> = emptyList(),
    val isDone: Boolean,
    val continueCursor: String,
)
