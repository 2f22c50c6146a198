/*
 * Serializable disclosure title: inline content plus its own id and an optional source id.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class MobileDisclosureTitle(
    override val id: String,
    override val sourceId: String? = null,
    val inlines: List<MobileInline>,
) : MobileNodeIdentity
