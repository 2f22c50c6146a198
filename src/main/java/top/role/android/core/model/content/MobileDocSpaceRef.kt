/*
 * Serializable space reference; only id is required, and the other fields default to null.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class MobileDocSpaceRef(
    val id: String,
    val number: Double? = null,
    val name: String? = null,
    val avatarUrl: String? = null,
)
