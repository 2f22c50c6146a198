package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

/**
 * An element's box on the slide canvas, in canvas units. Missing fields decode as 0.
 */
@Serializable
data class MobileSlideRect(
    val x: Double = 0.0,
    val y: Double = 0.0,
    val w: Double = 0.0,
    val h: Double = 0.0,
)
