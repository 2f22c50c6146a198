/*
 * Serializable value holding a required type string and three optional nullable fields.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

/**
 * Omitted indent, start or checked fields decode to their null defaults.
 */
@Serializable
data class MobileTableLineList(
    val type: String,
    val indent: Double? = null,
    val start: Double? = null,
    val checked: Boolean? = null,
)
