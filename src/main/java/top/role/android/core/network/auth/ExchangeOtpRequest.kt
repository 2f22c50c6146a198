/*
 * Wraps one ticket string in a data class that kotlinx.serialization can encode.
 */
package top.role.android.core.network.auth

import kotlinx.serialization.Serializable

@Serializable
data class ExchangeOtpRequest(
    val ticket: String,
)
