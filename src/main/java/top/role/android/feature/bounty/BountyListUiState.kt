package top.role.android.feature.bounty

import top.role.android.core.model.bounty.MobileBountyListMode
import top.role.android.core.model.engage.MobileBountyCard

// UI state of the bounty list: loaded items, loading flags, paging cursor and last error.
data class BountyListUiState(
    val mode: MobileBountyListMode = MobileBountyListMode.Latest,
    val items: List<MobileBountyCard> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val isDone: Boolean = false,
    val continueCursor: String = "",
    val errorMessage: String? = null,
)
