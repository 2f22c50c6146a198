/*
 * Models a decoded reply carrying one service.
 */
package top.role.android.feature.entity.service

import kotlinx.serialization.Serializable

/**
 * If the code or service field is missing, it decodes to null.
 */
@Serializable
data class EntityServiceDetailResponse(
    val ok: Boolean,
    val code: String? = null,
    val service: EntityServiceItem? = null
)
