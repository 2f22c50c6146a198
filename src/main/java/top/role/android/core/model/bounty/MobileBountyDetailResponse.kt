/*
 * Serializable reply for one bounty's detail, where code and bounty default to null when absent.
 */
package top.role.android.core.model.bounty

import kotlinx.serialization.Serializable

@Serializable
data class MobileBountyDetailResponse(
    val ok: Boolean,
    val code: String? = null,
    val bounty: MobileBountyDetail? = null,
)
