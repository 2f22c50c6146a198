/*
 * Holds one content entry as decoded by kotlinx.serialization; the description may be absent.
 */
package top.role.android.feature.content.picker

import kotlinx.serialization.Serializable

@Serializable
data class ContentPickerItem(
    val id: String,
    val type: String,
    val title: String,
    val description: String? = null,
    val updatedAt: Double,
)
