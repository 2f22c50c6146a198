/*
 * Optional top and left header flags for a slide table.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MobileSlideTableHeader(
    @SerialName("top")
    val top: Boolean? = null,
    val left: Boolean? = null,
)
