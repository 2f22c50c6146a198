/*
 * Serializable announcement; decoding requires only updatedAt, since every other field has a
 * default.
 */
package top.role.android.core.model.entity

import kotlinx.serialization.Serializable

@Serializable
data class EntityAnnouncement(
    val style: String? = null,
    val blocks: List<EntityAnnouncementBlock> = emptyList(),
    val md: String = "",
    val updatedAt: Double,
    val updatedBy: String? = null,
)
