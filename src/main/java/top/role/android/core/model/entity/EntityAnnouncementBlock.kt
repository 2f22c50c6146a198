/*
 * Serializable announcement section; each text field is optional and defaults to null.
 */
package top.role.android.core.model.entity

import kotlinx.serialization.Serializable

@Serializable
data class EntityAnnouncementBlock(
    val title: String? = null,
    val subtitle: String? = null,
    val text: String? = null,
)
