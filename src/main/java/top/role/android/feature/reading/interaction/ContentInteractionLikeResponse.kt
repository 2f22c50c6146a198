/*
 * Kotlinx-serializable like result; liked, code and reason default to null when the payload omits
 * them.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

@Serializable
data class ContentInteractionLikeResponse(
    val ok: Boolean,
    val liked: Boolean? = null,
    val code: String? = null,
    val reason: String? = null,
)
