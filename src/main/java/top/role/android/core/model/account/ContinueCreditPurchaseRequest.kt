/*
 * Serializable payload holding only outTradeNo for continuing a credit purchase.
 */
package top.role.android.core.model.account

import kotlinx.serialization.Serializable

@Serializable
data class ContinueCreditPurchaseRequest(
    val outTradeNo: String,
)
