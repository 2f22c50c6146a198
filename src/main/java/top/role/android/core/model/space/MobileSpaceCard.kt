/*
 * Holds one space card as an immutable value that kotlinx.serialization can encode and decode.
 */
package top.role.android.core.model.space

import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, type, name, description or kind is missing, while fields with defaults may
 * be absent.
 */
@Serializable
data class MobileSpaceCard(
    val id: String,
    val type: String,
    val name: String,
    val description: String,
    val number: Double? = null,
    val kind: String,
    val cover: String? = null,
    val tags: List<String> = emptyList(),
    val following: Boolean = false,
    val membershipEnabled: Boolean = false
)
