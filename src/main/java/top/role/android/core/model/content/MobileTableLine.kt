/*
 * Holds one serializable line of mobile content: its identity, optional layout hints and its
 * inline items.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

/**
 * Only id and inlines must be present when decoding; every other field defaults to null.
 */
@Serializable
data class MobileTableLine(
    override val id: String,
    override val sourceId: String? = null,
    val variant: String? = null,
    val list: MobileTableLineList? = null,
    val align: String? = null,
    val lineHeight: Double? = null,
    val inlines: List<MobileInline>
) : MobileNodeIdentity
