/*
 * Immutable topic card value that kotlinx.serialization encodes and decodes, carrying a space
 * reference, access state and counters.
 */
package top.role.android.core.model.topic

import kotlinx.serialization.Serializable

/**
 * Decoding fails when a field without a default, such as itemCount, is missing.
 */
@Serializable
data class MobileTopicCard(
    val id: String,
    val publishId: String,
    val type: String,
    val title: String,
    val description: String,
    val cover: String? = null,
    val space: MobileTopicSpaceRef,
    val ownerUserId: String,
    val accessLevel: String,
    val canOpen: Boolean,
    val lockReason: String? = null,
    val tags: List<String> = emptyList(),
    val following: Boolean = false,
    val featured: Boolean = false,
    val itemCount: Double,
    val updatedAt: Double
)
