/*
 * Holds a membership purchase status reply decoded with kotlinx.serialization; every property has
 * a default, so a reply missing any key still decodes, using false, an empty string or null.
 */
package top.role.android.core.model.membership

import kotlinx.serialization.Serializable

/**
 * Times, amountMinor and months are nullable Double, so callers must handle null and convert
 * before any integer use.
 */
@Serializable
data class MobileMembershipPurchaseStatusResponse(
    val ok: Boolean = false,
    val code: String? = null,
    val found: Boolean = false,
    val billingIntentId: String = "",
    val outTradeNo: String = "",
    val status: String = "",
    val paidAt: Double? = null,
    val settledAt: Double? = null,
    val failedAt: Double? = null,
    val failureCode: String? = null,
    val dueAt: Double? = null,
    val amountMinor: Double? = null,
    val currency: String? = null,
    val spaceId: String? = null,
    val spaceName: String? = null,
    val planKey: String? = null,
    val planLabel: String? = null,
    val months: Double? = null,
    val paymentProvider: String? = null,
    val paymentChannel: String? = null,
    val prepayId: String? = null,
)
