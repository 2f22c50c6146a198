/*
 * Serializable membership config whose fields all have defaults, so missing keys decode as
 * disabled with no plans.
 */
package top.role.android.core.model.membership

import kotlinx.serialization.Serializable

@Serializable
data class MobileMembershipConfig(
    val enabled: Boolean = false,
    val description: String? = null,
    val monthlyBasePriceCents: Double = 0.0,
    val plans: List<MobileMembershipPlan> = emptyList(),
)
