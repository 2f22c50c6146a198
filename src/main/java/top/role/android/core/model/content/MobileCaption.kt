/*
 * Serializable caption node: an alignment string plus its inline runs, identified through
 * MobileNodeIdentity.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class MobileCaption(
    override val id: String,
    override val sourceId: String? = null,
    val align: String,
    val inlines: List<MobileInline>,
) : MobileNodeIdentity
