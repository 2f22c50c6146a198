/*
 * Serializable result of a block call: a success flag, whether the user is now blocked, and an
 * optional code.
 */
package top.role.android.feature.reading.block

import kotlinx.serialization.Serializable

@Serializable
data class BlockUserResponse(
    val ok: Boolean,
    val blocked: Boolean? = null,
    val code: String? = null
)
