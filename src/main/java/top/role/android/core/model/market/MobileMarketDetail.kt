/*
 * Holds one market listing's details as an immutable value that kotlinx.serialization can encode
 * and decode, with the seller nested as MobileMarketSellerSpace.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable

/**
 * Defaulted properties may be absent when decoding, but id, productId, title, kind, currency,
 * stockMode and sellerSpace have no default, so input lacking any of them fails to decode.
 */
@Serializable
data class MobileMarketDetail(
    val id: String,
    val productId: String,
    val title: String,
    val subtitle: String = "",
    val description: String = "",
    val cover: String = "",
    val images: List<String> = emptyList(),
    val kind: String,
    val kindLabel: String = "",
    val priceCents: Double = 0.0,
    val currency: String,
    val price: String = "",
    val feeEnabled: Boolean = false,
    val feeCents: Double = 0.0,
    val feeLabel: String = "",
    val feeText: String = "",
    val allowMultiQuantity: Boolean = false,
    val needsShippingAddress: Boolean = false,
    val stockMode: String,
    val stockCount: Double? = null,
    val sellerSpace: MobileMarketSellerSpace,
    val platformFeatured: Boolean = false,
    val createdAt: Double = 0.0,
    val updatedAt: Double = 0.0
)
