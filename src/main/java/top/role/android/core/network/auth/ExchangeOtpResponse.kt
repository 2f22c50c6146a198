/*
 * Serializable result with a required ok flag and optional token, expiry, user, code and message.
 */
package top.role.android.core.network.auth

import kotlinx.serialization.Serializable

/**
 * Because those fields default to null, decoding still succeeds when their keys are missing; only
 * ok must be present.
 */
@Serializable
data class ExchangeOtpResponse(
    val ok: Boolean,
    val accessToken: String? = null,
    val expiresAt: Long? = null,
    val user: ExchangeOtpUser? = null,
    val code: String? = null,
    val message: String? = null,
)
