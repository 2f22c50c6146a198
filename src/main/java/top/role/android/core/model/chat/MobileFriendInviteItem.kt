/*
 * Serializable record of one friend invite, holding its ids, direction, Double timestamps, user
 * metadata and a message that is null when omitted.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileFriendInviteItem(
    val inviteId: String,
    val pairKey: String,
    val direction: MobileFriendInviteDirection,
    val createdAt: Double,
    val updatedAt: Double,
    val message: String? = null,
    val user: MobileChatUserMeta,
)
