/*
 * Serializable entity detail response; every field has a default, so absent JSON keys decode to
 * null or empty lists.
 */
package top.role.android.core.model.entity

import kotlinx.serialization.Serializable

@Serializable
data class EntityDetailResponse(
    val entity: EntityDetail? = null,
    val announcement: EntityAnnouncement? = null,
    val events: List<EntityEventItem> = emptyList(),
    val contents: List<EntityPublishedItem> = emptyList()
)
