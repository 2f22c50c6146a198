/*
 * Holds a kotlinx-serializable membership plan whose fields all have defaults, so payloads missing
 * keys still decode.
 */
package top.role.android.core.model.membership

import kotlinx.serialization.Serializable

@Serializable
data class MobileMembershipPlan(
    val key: String = "",
    val label: String = "",
    val months: Double = 0.0,
    val factorBps: Double = 0.0,
    val totalPriceCents: Double = 0.0,
    val currency: String = "CNY",
)
