/*
 * Serializable shipping details for a market order; missing fields decode as empty strings, except
 * postalCode, which stays null.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

@Serializable
data class MobileMarketOrderShippingInfo(
    val receiverName: String = "",
    val receiverPhone: String = "",
    val regionText: String = "",
    val addressLine1: String = "",
    val postalCode: String? = null,
)
