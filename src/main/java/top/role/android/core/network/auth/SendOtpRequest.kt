/*
 * Wraps a single phone number as a kotlinx-serializable payload.
 */
package top.role.android.core.network.auth

import kotlinx.serialization.Serializable

@Serializable
data class SendOtpRequest(
    val phone: String,
)
