/*
 * Pairs a phone number with a password as one kotlinx-serializable payload.
 */
package top.role.android.core.network.auth

import kotlinx.serialization.Serializable

@Serializable
data class PasswordLoginRequest(
    val phone: String,
    val password: String,
)
