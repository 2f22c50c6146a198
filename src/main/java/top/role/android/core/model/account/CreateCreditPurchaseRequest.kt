/*
 * Serializable request body naming a credit pack, with an optional custom amount.
 */
package top.role.android.core.model.account

import kotlinx.serialization.Serializable

@Serializable
data class CreateCreditPurchaseRequest(
    val packKey: String,
    val customAmountMinor: Double? = null
)
