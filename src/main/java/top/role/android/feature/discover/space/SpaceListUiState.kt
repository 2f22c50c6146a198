/*
 * Holds the state of a space list for one mode: cards loaded so far, loading flags, end-of-list,
 * the next-page cursor and an error.
 */
package top.role.android.feature.discover.space

import top.role.android.core.model.space.MobileSpaceCard
import top.role.android.core.model.space.SpaceListMode

internal data class SpaceListUiState(
    val mode: SpaceListMode,
    val items: List<MobileSpaceCard> = emptyList(),
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val isDone: Boolean = false,
    val continueCursor: String? = null,
    val errorMessage: String? = null,
)
