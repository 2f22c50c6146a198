/*
 * Holds one paged feed's cards, its loading and error state, and the cursor for the next request.
 */
package top.role.android.feature.discover.content

import top.role.android.core.model.content.MobileContentCard

data class ContentPageState(
    val items: List<MobileContentCard> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isDone: Boolean = false,
    val continueCursor: String? = null,
    val errorMessage: String? = null,
) {
    /**
     * A null cursor alone also ends paging, even when isDone is false.
     */
    val hasNextPage: Boolean get() = !isDone && continueCursor != null
}
