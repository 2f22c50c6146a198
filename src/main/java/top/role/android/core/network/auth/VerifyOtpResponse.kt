/*
 * Models a decoded reply with a required ok flag and optional nullable details.
 */
package top.role.android.core.network.auth

import kotlinx.serialization.Serializable

/**
 * Absent optional fields decode as null, but an absent ok fails decoding.
 */
@Serializable
data class VerifyOtpResponse(
    val ok: Boolean,
    val ticket: String? = null,
    val expiresAt: Long? = null,
    val code: String? = null,
    val message: String? = null,
)
