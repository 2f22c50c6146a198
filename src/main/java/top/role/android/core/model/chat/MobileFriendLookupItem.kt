/*
 * Serializable pairing of user metadata with a friend relation; invite and friendship ids default
 * to null when absent.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileFriendLookupItem(
    val user: MobileChatUserMeta,
    val relation: MobileFriendRelation,
    val pendingInviteId: String? = null,
    val friendshipId: String? = null,
)
