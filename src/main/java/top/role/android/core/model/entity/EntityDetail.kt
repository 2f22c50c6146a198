/*
 * Holds one entity's display details and membership flags as a serializable value.
 */
package top.role.android.core.model.entity

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be missing from decoded input, and isMember stays null rather than false
 * when no status is given.
 */
@Serializable
data class EntityDetail(
    val id: String,
    val convexId: String,
    val entityType: String,
    val entityLabel: String,
    val title: String,
    val subtitle: String,
    val cover: String? = null,
    val number: Double? = null,
    val kind: String? = null,
    val statsLabel: String? = null,
    val tags: List<String> = emptyList(),
    val membershipEnabled: Boolean = false,
    val role: String? = null,
    val isMember: Boolean? = null
)
