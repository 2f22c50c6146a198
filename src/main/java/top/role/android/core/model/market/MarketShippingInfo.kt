/*
 * Serializable record of receiver contact and address; only postalCode may be left out, in which
 * case it becomes null.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

@Serializable
data class MarketShippingInfo(
    val receiverName: String,
    val receiverPhone: String,
    val regionText: String,
    val addressLine1: String,
    val postalCode: String? = null,
)
