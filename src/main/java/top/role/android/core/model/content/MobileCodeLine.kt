/*
 * Serializable node record carrying an id, an optional source id and a list of inlines.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

/**
 * Because sourceId defaults to null, decoded input may leave it out.
 */
@Serializable
data class MobileCodeLine(
    override val id: String,
    override val sourceId: String? = null,
    val inlines: List<MobileInline>,
) : MobileNodeIdentity
