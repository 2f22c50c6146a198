/*
 * Serializable data record for a created membership purchase; every field has a default, so
 * kotlinx.serialization can decode input that omits any key.
 */
package top.role.android.core.model.membership

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to empty strings, 0.0 for amountMinor, or a null plan.
 */
@Serializable
data class MembershipPurchaseCreated(
    val billingIntentId: String = "",
    val outTradeNo: String = "",
    val amountMinor: Double = 0.0,
    val currency: String = "",
    val spaceId: String = "",
    val spaceName: String = "",
    val plan: MembershipPurchasePlan? = null,
)
