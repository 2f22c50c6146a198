/*
 * Serializable model of one text element inside a slide table cell.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

/**
 * Null defaults let a payload omit any key.
 */
@Serializable
data class MobileSlideTableCellTextElement(
    val id: String? = null,
    val type: String? = null,
    val rect: MobileSlideRect? = null,
    val rotation: Double? = null,
    val zIndex: Double? = null,
    val content: MobileSlideTextContent? = null,
)
