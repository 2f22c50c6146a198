/*
 * Decodes an order-detail reply; any key missing from the JSON falls back to ok false and a null
 * order and code.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

@Serializable
data class MobileMarketOrderDetailResponse(
    val ok: Boolean = false,
    val order: MobileMarketOrderDetail? = null,
    val code: String? = null
)
