/*
 * Marks a friend invite as incoming or outgoing, encoded as lowercase strings.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MobileFriendInviteDirection {
    @SerialName("incoming")
    Incoming,
    @SerialName("outgoing")
    Outgoing,
}
