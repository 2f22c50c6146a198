/*
 * Serializable response whose absent keys decode to ok false and an empty items list.
 */
package top.role.android.core.model.account

import kotlinx.serialization.Serializable

@Serializable
data class MobileRecentCreditPurchasesResponse(
    val ok: Boolean = false,
    val items: List<MobileRecentCreditPurchase> = emptyList(),
)
