/*
 * Serializable result of an unblock call: a success flag and an optional code.
 */
package top.role.android.feature.reading.block

import kotlinx.serialization.Serializable

@Serializable
data class UnblockUserResponse(
    val ok: Boolean,
    val code: String? = null
)
