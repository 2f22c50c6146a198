/*
 * Holds a serializable text render block: identity, role, alignment, optional level and empty
 * flags, and its inline content.
 */
package top.role.android.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Serialized under the name text; sourceId, level and empty default to null, so input may omit
 * them, while the other fields are required.
 */
@Serializable
@SerialName("text")
@JsonClassDiscriminator("kind")
data class MobileTextBlock(
    override val id: String,
    override val sourceId: String? = null,
    val role: String,
    val align: String,
    val level: Double? = null, val empty: Boolean? = null,
    val inlines: List<MobileInline>,
) : MobileRenderBlock
