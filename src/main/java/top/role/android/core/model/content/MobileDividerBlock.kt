/*
 * Serializable model of a divider content block with optional surrounding spacing.
 */
package top.role.android.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The polymorphic type tag is "divider", and optional fields left out of the input decode as null.
 */
@Serializable
@SerialName("divider")
data class MobileDividerBlock(
    override val id: String,
    override val sourceId: String? = null,
    val spacingBefore: Double? = null,
    val spacingAfter: Double? = null
) : MobileRenderBlock
