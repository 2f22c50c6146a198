/*
 * Serializable content space reference: required id, with optional number and name defaulting to
 * null.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class MobileContentSpaceRef(
    val id: String,
    val number: Double? = null,
    val name: String? = null
)
