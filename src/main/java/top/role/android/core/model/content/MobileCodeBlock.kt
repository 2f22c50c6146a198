/*
 * Holds a serializable code block for rendering, with alignment, display options and its lines;
 * nullable fields may be absent, while align and lines are required.
 */
package top.role.android.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When encoded polymorphically as a MobileRenderBlock, this subtype is identified by the
 * discriminator value "code".
 */
@Serializable
@SerialName("code")
data class MobileCodeBlock(
    override val id: String,
    override val sourceId: String? = null,
    val align: String,
    val language: String? = null,
    val wrap: Boolean? = null,
    val showLineNumbers: Boolean? = null,
    val startLine: Double? = null,
    val lines: List<MobileCodeLine>,
) : MobileRenderBlock
