/*
 * Holds a title plus nested render blocks, which may include further disclosures.
 */
package top.role.android.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name "disclosure" identifies this type in serialized form.
 */
@Serializable
@SerialName("disclosure")
data class MobileDisclosureBlock(
    override val id: String,
    override val sourceId: String? = null,
    val defaultOpen: Boolean? = null,
    val title: MobileDisclosureTitle,
    val children: List<MobileRenderBlock>,
) : MobileRenderBlock
