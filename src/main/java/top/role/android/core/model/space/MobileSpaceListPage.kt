/*
 * Serializable page of space cards, where a missing page field decodes as an empty list.
 */
package top.role.android.core.model.space

import kotlinx.serialization.Serializable

@Serializable
data class MobileSpaceListPage(
    val page: List<MobileSpaceCard> = emptyList(),
    val isDone: Boolean,
    val continueCursor: String,
)
