/*
 * Defines an image content block that decodes through kotlinx.serialization, requiring a source
 * and alignment while identifiers, alt text and ratio stay optional.
 */
package top.role.android.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Decoding fails when src or align is missing from the input, while absent nullable fields fall
 * back to null.
 */
@Serializable
@SerialName("image")
@JsonClassDiscriminator("kind")
internal data class MobileImageBlock(
    override val id: String,
    override val sourceId: String? = null,
    val src: String,
    val imageId: String? = null,
    val alt: String? = null,
    val ratio: Double? = null,
    val align: String,
) : MobileRenderBlock
