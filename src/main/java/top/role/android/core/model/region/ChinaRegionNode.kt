/*
 * Models one node of a nested region tree read from short-keyed JSON; missing keys default to
 * empty text and no children.
 */
package top.role.android.core.model.region

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChinaRegionNode(
    @SerialName("n")
    val label: String = "",
    @SerialName("c")
    @Serializable(with = RegionCodeSerializer::class)
    val value: String = "",
    @SerialName("ch")
    val children: List<ChinaRegionNode> = emptyList()
)
