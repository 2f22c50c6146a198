/*
 * Serializable record of one friendship, holding its ids, Double creation time and user metadata.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileFriendItem(
    val friendshipId: String,
    val pairKey: String,
    val createdAt: Double,
    val user: MobileChatUserMeta,
)
