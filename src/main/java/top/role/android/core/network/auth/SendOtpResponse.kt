/*
 * Serializable send-OTP reply; only ok is required, and other fields default to null when absent.
 */
package top.role.android.core.network.auth

import kotlinx.serialization.Serializable

@Serializable
data class SendOtpResponse(
    val ok: Boolean,
    val maskedPhone: String? = null,
    val expiresIn: Int? = null,
    val resendAfter: Int? = null,
    val code: String? = null,
    val message: String? = null,
)
