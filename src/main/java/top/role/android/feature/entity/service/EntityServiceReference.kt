package top.role.android.feature.entity.service

import kotlinx.serialization.Serializable

/** Service `references` 条目。 */
@Serializable
public data class EntityServiceReference(
    val targetType: String,
    val targetId: String? = null,
    val url: String? = null,
    val label: String? = null,
    val purpose: String? = null,
    val createdAt: Long? = null,
)
