package top.role.android.feature.chat.conversation

import android.net.Uri

/** 会话页图片草稿。 */
data class ChatImageDraft(
    val sourceUri: Uri,
    val uploadedImageId: String? = null,
    val uploading: Boolean = false,
    val sending: Boolean = false,
    val resendMode: Boolean = false,
    val errorMessage: String? = null,
)
