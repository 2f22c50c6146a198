/*
 * Holds a payment status reply decoded by kotlinx.serialization. Every property has a default, so
 * a reply that leaves fields out still decodes: flags become false, text becomes empty, and
 * numbers become 0.0.
 */
package top.role.android.core.model.account

import kotlinx.serialization.Serializable

/**
 * Amounts, credits and timestamps are Double, so both whole and fractional JSON numbers decode.
 * The nullable timestamps, codes and labels stay null when the reply omits them.
 */
@Serializable
data class MobileCreditPurchaseStatusResponse(
    val ok: Boolean = false,
    val found: Boolean = false,
    val billingIntentId: String = "",
    val outTradeNo: String = "",
    val status: String = "",
    val paidAt: Double? = null,
    val settledAt: Double? = null,
    val failedAt: Double? = null,
    val failureCode: String? = null,
    val dueAt: Double? = null,
    val amountMinor: Double = 0.0,
    val amountText: String? = null,
    val currency: String = "",
    val credits: Double = 0.0,
    val packKey: String? = null,
    val packTitle: String? = null,
    val discountRate: String? = null,
    val isCustom: Boolean = false,
    val paymentProvider: String? = null,
    val paymentChannel: String? = null,
    val prepayId: String? = null,
    val balanceAfter: Double? = null,
    val code: String? = null,
)
