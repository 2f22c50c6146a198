/*
 * Pairs a phone string with a code string for serialization.
 */
package top.role.android.core.network.auth

import kotlinx.serialization.Serializable

/**
 * The generated serializer uses the property names phone and code as keys.
 */
@Serializable
data class VerifyOtpRequest(
    val phone: String,
    val code: String,
)
