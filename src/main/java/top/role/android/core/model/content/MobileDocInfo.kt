/*
 * Serializable document record: id and title are required; description, cover URL and numeric
 * times default to null when missing.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class MobileDocInfo(
    val id: String,
    val title: String,
    val description: String? = null,
    val coverUrl: String? = null,
    val updatedAt: Double? = null,
    val publishedAt: Double? = null,
)
