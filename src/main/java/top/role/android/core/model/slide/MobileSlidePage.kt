/*
 * Holds one slide page as a serializable value: ordering numbers, optional text fields, a lock
 * flag, a background and its elements.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

/**
 * When decoding, only id is required; any other property missing from the input takes its default.
 */
@Serializable
data class MobileSlidePage(
    val id: String,
    val order: Double = 0.0,
    val index: Double = 0.0,
    val layout: String? = null,
    val notes: String? = null,
    val isLocked: Boolean = false,
    val level: String? = null,
    val relatedDocId: String? = null,
    val background: MobileSlidePageBackground = MobileSlidePageBackground(),
    val elements: List<MobileSlideElement> = emptyList(),
)
