/*
 * Serializable seller record: decoding requires id, number and name, while avatarUrl defaults to
 * null when absent.
 */
package top.role.android.core.model.engage

import kotlinx.serialization.Serializable

@Serializable
data class MobileMarketSellerSpace(
    val id: String,
    val number: Double,
    val name: String,
    val avatarUrl: String? = null,
)
