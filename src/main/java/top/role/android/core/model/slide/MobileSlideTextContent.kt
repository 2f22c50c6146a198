/*
 * Serializable slide text: a number v, default 1.0, and an ordered list of lines, empty by
 * default.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

@Serializable
data class MobileSlideTextContent(
    val v: Double = 1.0,
    val lines: List<MobileSlideTextLine> = emptyList()
)
