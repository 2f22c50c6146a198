/*
 * Holds one recent credit purchase as a serializable value, carrying its trade identifiers,
 * status, pack details, amount, credits, payment source and optional lifecycle timestamps.
 */
package top.role.android.core.model.account

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any key:
 * required strings become empty, numbers zero, the custom flag false and the nullable fields null.
 */
@Serializable
data class MobileRecentCreditPurchase(
    val id: String = "",
    val outTradeNo: String = "",
    val status: String = "",
    val packKey: String? = null,
    val packTitle: String? = null,
    val amountMinor: Double = 0.0,
    val amountText: String? = null,
    val currency: String = "",
    val credits: Double = 0.0,
    val discountRate: String? = null,
    val isCustom: Boolean = false,
    val paymentProvider: String? = null,
    val paymentChannel: String? = null,
    val balanceAfter: Double? = null,
    val paidAt: Double? = null,
    val settledAt: Double? = null,
    val failedAt: Double? = null,
    val failureCode: String? = null,
    val dueAt: Double? = null,
    val createdAt: Double? = null,
    val updatedAt: Double? = null,
)
