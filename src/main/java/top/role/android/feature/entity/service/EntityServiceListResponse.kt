/*
 * Models a decoded reply carrying a list of services.
 */
package top.role.android.feature.entity.service

import kotlinx.serialization.Serializable

/**
 * If the services field is missing, it decodes as an empty list rather than null.
 */
@Serializable
data class EntityServiceListResponse(
    val ok: Boolean,
    val code: String? = null,
    val services: List<EntityServiceItem> = emptyList()
)
