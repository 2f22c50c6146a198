/*
 * Holds one content card as an immutable, serializable record, including its space, owner, access
 * state and tags.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be left out of decoded input; all the other fields must be present.
 */
@Serializable
data class MobileContentCard(
    val id: String,
    val publishId: String,
    val type: String,
    val title: String,
    val description: String,
    val cover: String? = null,
    val space: MobileContentSpaceRef,
    val ownerUserId: String,
    val accessLevel: String,
    val canOpen: Boolean,
    val lockReason: String? = null,
    val tags: List<String> = emptyList(),
    val featured: Boolean = false,
    val updatedAt: Double,
)
