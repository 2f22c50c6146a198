/*
 * Kinds of slide elements, each decoded from and encoded as the lowercase string in its
 * SerialName, with Unsupported matching the literal string unsupported.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MobileSlideElementKind {
    @SerialName("text") Text,
    @SerialName("image") Image,
    @SerialName("shape") Shape,
    @SerialName("table") Table,
    @SerialName("chart") Chart,
    @SerialName("group") Group,
    @SerialName("box") Box,
    @SerialName("connector") Connector,
    @SerialName("unsupported") Unsupported,
}
