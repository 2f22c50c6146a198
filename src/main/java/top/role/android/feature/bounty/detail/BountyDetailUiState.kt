/*
 * Immutable snapshot of the bounty detail screen: loading and signed-out flags, the loaded bounty,
 * take progress with its message, and any error.
 */
package top.role.android.feature.bounty.detail

import top.role.android.core.model.bounty.MobileBountyDetail

data class BountyDetailUiState(
    val loading: Boolean = false,
    val signedOut: Boolean = false,
    val bounty: MobileBountyDetail? = null,
    val taking: Boolean = false,
    val takeMessage: String? = null,
    val errorMessage: String? = null,
)
