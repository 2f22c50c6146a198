/*
 * Serializable result: ok and conversationId have no defaults, so both must be present to decode.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileCreateGroupResult(
    val ok: Boolean,
    val conversationId: String,
)
