/*
 * Serializable render document with a version, ordered blocks and two optional repaired-id values
 * that default to null when absent.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class MobileRenderDoc(
    val version: Double,
    val blocks: List<MobileRenderBlock>,
    val repairedBlockIds: Double? = null,
    val repairedLeafIds: Double? = null,
)
