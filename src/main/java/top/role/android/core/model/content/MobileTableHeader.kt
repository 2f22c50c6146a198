/*
 * Holds optional top and left header flags, each null when absent from serialized input.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class MobileTableHeader(
    val top: Boolean? = null,
    val left: Boolean? = null,
)
