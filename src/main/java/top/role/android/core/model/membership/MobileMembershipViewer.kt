/*
 * Serializable membership flags for a viewer, each false by default, plus an optional activeUntil.
 */
package top.role.android.core.model.membership

import kotlinx.serialization.Serializable

@Serializable
data class MobileMembershipViewer(
    val isManager: Boolean = false,
    val isMember: Boolean = false,
    val isPermanentMember: Boolean = false,
    val activeUntil: Double? = null,
)
