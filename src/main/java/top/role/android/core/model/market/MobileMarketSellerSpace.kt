/*
 * Serializable market seller space record; avatarUrl and description default to null, so decoding
 * accepts input that omits them.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

@Serializable
data class MobileMarketSellerSpace(
    val id: String,
    val number: Double,
    val name: String,
    val avatarUrl: String? = null,
    val description: String? = null,
)
