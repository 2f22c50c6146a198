/*
 * Serializable image preview response; a missing url decodes as null through its default.
 */
package top.role.android.feature.chat.conversation

import kotlinx.serialization.Serializable

@Serializable
data class MobileChatImagePreviewResult(
    val imageId: String,
    val kind: String,
    val url: String? = null,
    val expiresSec: Double,
)
