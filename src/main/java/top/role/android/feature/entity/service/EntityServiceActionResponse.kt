/*
 * Reports whether an entity service action succeeded; code and serviceId become null when missing
 * from decoded input.
 */
package top.role.android.feature.entity.service

import kotlinx.serialization.Serializable

@Serializable
data class EntityServiceActionResponse(
    val ok: Boolean,
    val code: String? = null,
    val serviceId: String? = null,
)
