/*
 * Models a serializable reply: an ok flag plus optional state, code and reason.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when state, code or reason is absent.
 */
@Serializable
data class ContentInteractionStateResponse(
    val ok: Boolean,
    val state: ContentInteractionState? = null,
    val code: String? = null,
    val reason: String? = null
)
