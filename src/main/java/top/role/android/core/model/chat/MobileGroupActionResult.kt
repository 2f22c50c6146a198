/*
 * Serializable result of a group action that carries only an ok flag.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileGroupActionResult(
    val ok: Boolean,
)
