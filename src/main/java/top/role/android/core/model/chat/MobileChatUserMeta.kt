/*
 * Serializable description of a chat user: identity, optional contact details, and flags for
 * having and publishing email or phone.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

/**
 * Only userId and displayName lack defaults, so decoding requires just those two fields.
 */
@Serializable
data class MobileChatUserMeta(
    val userId: String,
    val number: Double = 0.0,
    val displayName: String,
    val avatarUrl: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val hasEmail: Boolean = false,
    val hasPhone: Boolean = false,
    val emailPublic: Boolean = false,
    val phonePublic: Boolean = false,
)
