/*
 * Holds one immutable snapshot of a market listing screen: the loaded listing or its error,
 * purchase quantity, region and delivery fields, and the payment flow's flags and result.
 */
package top.role.android.feature.market.detail

import top.role.android.core.model.market.MobileMarketDetail
import top.role.android.core.model.region.MarketRegionSelection

/**
 * Defaults describe a fresh screen: nothing loaded, quantity 1.0, blank delivery text, no payment
 * started.
 */
data class MarketDetailUiState(
    val loading: Boolean = false,
    val signedOut: Boolean = false,
    val listing: MobileMarketDetail? = null,
    val errorMessage: String? = null,
    val quantity: Double = 1.0,
    val selectedRegion: MarketRegionSelection? = null,
    val receiverName: String = "",
    val receiverPhone: String = "",
    val addressLine1: String = "",
    val postalCode: String = "",
    val buyerNote: String = "",
    val paying: Boolean = false,
    val confirming: Boolean = false,
    val paymentError: String? = null,
    val paymentSuccess: Boolean = false,
    val purchasedOrderId: String? = null
)
