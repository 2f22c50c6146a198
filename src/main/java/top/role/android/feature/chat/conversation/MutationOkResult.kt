/*
 * Serializable result of a mutation, holding just an ok flag.
 */
package top.role.android.feature.chat.conversation

import kotlinx.serialization.Serializable

@Serializable
data class MutationOkResult(
    val ok: Boolean,
)
