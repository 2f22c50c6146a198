/*
 * Models a serialized membership page reply with a success flag, optional code, and nullable
 * space, membership and viewer parts.
 */
package top.role.android.core.model.membership

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode as false or null instead of failing.
 */
@Serializable
data class MobileMembershipPageResponse(
    val ok: Boolean = false,
    val code: String? = null,
    val space: MobileMembershipSpace? = null,
    val membership: MobileMembershipConfig? = null,
    val viewer: MobileMembershipViewer? = null,
)
