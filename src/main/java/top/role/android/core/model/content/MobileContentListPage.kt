/*
 * Serializable page of cards; when decoding, only the card list may be absent, defaulting to
 * empty.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
public data class MobileContentListPage(
    val page: List<MobileContentCard> = emptyList(),
    val isDone: Boolean,
    val continueCursor: String
)
