/*
 * Serializable membership space record; number and description default to null, other fields to
 * empty strings.
 */
package top.role.android.core.model.membership

import kotlinx.serialization.Serializable

@Serializable
data class MobileMembershipSpace(
    val id: String = "",
    val number: Double? = null,
    val name: String = "",
    val description: String? = null,
    val avatarUrl: String = "",
)
