/*
 * Serializable width and height, each optional and null when absent from decoded input.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
public data class MobileContentSize(
    val width: Double? = null,
    val height: Double? = null
)
