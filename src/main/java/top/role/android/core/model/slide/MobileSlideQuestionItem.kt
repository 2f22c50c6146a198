/*
 * Serializable question linked to a slide id; cardIndex and answeredAt default to null when absent
 * from input.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

@Serializable
data class MobileSlideQuestionItem(
    val id: String,
    val slideId: String,
    val text: String,
    val status: String,
    val cardIndex: Double? = null,
    val createdAt: Double,
    val answeredAt: Double? = null,
)
