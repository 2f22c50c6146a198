package top.role.android.core.model.market

import kotlinx.serialization.Serializable

/**
 * 市场订单履约快照。
 */
@Serializable
data class MobileMarketOrderFulfillment(
    val status: String? = null,
    val deliveryKind: String? = null,
    val sellerMessage: String? = null,
    val deliveryTrackingCompany: String? = null,
    val deliveryTrackingNo: String? = null,
    val deliveryTrackingUrl: String? = null,
    val deliveryContent: String? = null,
    val shippedAt: Double? = null,
    val receivedAt: Double? = null,
    val completedAt: Double? = null,
    val updatedAt: Double? = null,
)
