/*
 * Holds a user's id, phone and new-user flag, kotlinx-serializable by declared property names.
 */
package top.role.android.core.network.auth

import kotlinx.serialization.Serializable

@Serializable
data class ExchangeOtpUser(
    val id: String,
    val phone: String,
    val isNewUser: Boolean,
)
