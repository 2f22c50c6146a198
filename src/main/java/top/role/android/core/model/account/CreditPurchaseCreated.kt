/*
 * Holds the details returned when a credit purchase is created, as one serializable value.
 */
package top.role.android.core.model.account

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding with kotlinx.serialization accepts missing keys and
 * leaves empty strings, zeros or a null pack.
 */
@Serializable
data class CreditPurchaseCreated(
    val billingIntentId: String = "",
    val outTradeNo: String = "",
    val amountMinor: Double = 0.0,
    val amountText: String = "",
    val currency: String = "",
    val credits: Double = 0.0,
    val pack: CreditPurchasePack? = null,
)
