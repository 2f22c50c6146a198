/*
 * Serializable profile reference needing only id and name; all other fields default to null.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class MobileProfileRef(
    val id: String,
    val name: String,
    val avatarUrl: String? = null,
    val subtitle: String? = null,
    val number: Double? = null,
)
