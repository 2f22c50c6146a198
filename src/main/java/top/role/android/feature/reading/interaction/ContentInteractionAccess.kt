/*
 * Serializable verdict on whether content interaction is allowed, plus a reason.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

@Serializable
data class ContentInteractionAccess(
    val canAccess: Boolean,
    val reason: String,
)
