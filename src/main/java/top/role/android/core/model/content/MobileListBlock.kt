/*
 * Serializable list render block: list kind, alignment and ordered items, each carrying its own
 * inline content.
 */
package top.role.android.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The "list" serial name identifies this subtype among MobileRenderBlock payloads.
 */
@Serializable
@SerialName("list")
@JsonClassDiscriminator("kind")
data class MobileListBlock(
    override val id: String,
    override val sourceId: String? = null,
    val listKind: String,
    val align: String,
    val items: List<MobileListItem>,
) : MobileRenderBlock
