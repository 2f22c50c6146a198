/*
 * Carries one slide's summary data, which kotlinx.serialization encodes and decodes.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

/**
 * When decoding, slideId, title, canvasW and canvasH must be present because they have no
 * defaults, while the other fields fall back to null.
 */
@Serializable
data class MobileSlideSummary(
    val slideId: String,
    val title: String,
    val description: String? = null,
    val cover: String? = null,
    val status: String? = null,
    val visibility: String? = null,
    val publishedAt: Double? = null,
    val updatedAt: Double? = null,
    val version: Double? = null,
    val canvasPreset: String? = null,
    val canvasW: Double,
    val canvasH: Double,
)
