/*
 * Serializable request body pairing a space id with a plan key; neither field may be omitted.
 */
package top.role.android.core.model.membership

import kotlinx.serialization.Serializable

@Serializable
data class CreateMembershipPurchaseRequest(
    val spaceId: String,
    val planKey: String,
)
