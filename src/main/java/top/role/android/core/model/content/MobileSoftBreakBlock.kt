/*
 * Models a soft line break as a render block, serialized under the "soft-break" type name.
 */
package top.role.android.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; sourceId and isInline default to null, so decoded input may omit them.
 */
@Serializable
@SerialName("soft-break")
data class MobileSoftBreakBlock(
    override val id: String,
    override val sourceId: String? = null,
    val isInline: Boolean? = null,
) : MobileRenderBlock
