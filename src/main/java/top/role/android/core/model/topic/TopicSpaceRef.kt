/*
 * Serializable reference to a topic space, identified by its id and name.
 */
package top.role.android.core.model.topic

import kotlinx.serialization.Serializable

/**
 * Other fields default to null, so decoded input may omit them.
 */
@Serializable
data class TopicSpaceRef(
    val id: String,
    val number: Double? = null,
    val name: String,
    val avatarUrl: String? = null,
    val entityLabel: String? = null,
    val isMember: Boolean? = null,
)
