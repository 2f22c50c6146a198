/*
 * Serializable result with an ok flag; changed defaults to false, and reason and owner id default
 * to null.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileTransferGroupOwnerResult(
    val ok: Boolean,
    val changed: Boolean = false,
    val reason: String? = null,
    val ownerId: String? = null
)
