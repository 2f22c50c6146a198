/*
 * Serializable page of bounty cards with a continuation cursor for paging.
 */
package top.role.android.core.model.bounty

import kotlinx.serialization.Serializable
import top.role.android.core.model.engage.MobileBountyCard

/**
 * When fields are missing, the page decodes as empty and with isDone true, so paging stops.
 */
@Serializable
data class MobileBountyPage(
    val page: List<MobileBountyCard> = emptyList(),
    val isDone: Boolean = true,
    val continueCursor: String = "",
)
