/*
 * Serializable list entry; indent, checked and sourceId may be omitted when decoding and then
 * default to null.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class MobileListItem(
    override val id: String,
    override val sourceId: String? = null,
    val indent: Double? = null,
    val checked: Boolean? = null,
    val inlines: List<MobileInline>,
) : MobileNodeIdentity
