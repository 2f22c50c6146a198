/*
 * Serializable seller space summary for market orders; missing id and name decode as empty
 * strings, the rest as null.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

@Serializable
data class MobileMarketOrderSellerSpace(
    val id: String = "",
    val name: String = "",
    val number: Double? = null,
    val avatarUrl: String? = null,
)
