/*
 * Kotlinx-serializable rating result; ratingValue, code and reason default to null when the
 * payload omits them.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

@Serializable
data class ContentInteractionRatingResponse(
    val ok: Boolean,
    val ratingValue: Double? = null,
    val code: String? = null,
    val reason: String? = null,
)
