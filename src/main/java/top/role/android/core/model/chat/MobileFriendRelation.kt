/*
 * Serializable friendship states, each encoded and decoded by its SerialName string rather than
 * its Kotlin constant name.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MobileFriendRelation {
    @SerialName("self")
    Self,

    @SerialName("friend")
    Friend,

    @SerialName("incomingPending")
    IncomingPending,

    @SerialName("outgoingPending")
    OutgoingPending,

    @SerialName("none")
    None,
}
