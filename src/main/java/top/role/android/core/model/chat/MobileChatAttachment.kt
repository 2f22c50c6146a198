/*
 * Carries one image identifier for a chat attachment, serializable through kotlinx.serialization.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileChatAttachment(val imageId: String)
