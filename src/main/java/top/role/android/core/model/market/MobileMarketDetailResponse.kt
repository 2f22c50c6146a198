/*
 * Serializable response carrying an ok flag; code and listing become null when they are left out.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

@Serializable
data class MobileMarketDetailResponse(
    val ok: Boolean,
    val code: String? = null,
    val listing: MobileMarketDetail? = null,
)
