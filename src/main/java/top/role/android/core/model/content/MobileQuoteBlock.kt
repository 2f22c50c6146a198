/*
 * Serializable quote block whose polymorphic type name is "quote"; align is an unchecked string
 * and sourceId is optional.
 */
package top.role.android.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("quote")
data class MobileQuoteBlock(
    override val id: String,
    override val sourceId: String? = null,
    val align: String,
    val inlines: List<MobileInline>,
) : MobileRenderBlock
