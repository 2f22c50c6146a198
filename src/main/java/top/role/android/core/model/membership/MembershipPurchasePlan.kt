/*
 * Serializable plan record whose every field has a default, so input lacking a key still decodes.
 */
package top.role.android.core.model.membership

import kotlinx.serialization.Serializable

@Serializable
data class MembershipPurchasePlan(
    val key: String = "",
    val label: String = "",
    val months: Double = 0.0,
    val factorBps: Double = 0.0,
    val totalPriceCents: Double = 0.0,
)
