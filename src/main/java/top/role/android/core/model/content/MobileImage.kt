/*
 * Serializable image node holding a required src string and optional imageId, alt and ratio.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

/**
 * When decoding, id and src must be present; the other fields become null if missing.
 */
@Serializable
data class MobileImage(
    override val id: String,
    override val sourceId: String? = null,
    val src: String,
    val imageId: String? = null,
    val alt: String? = null,
    val ratio: Double? = null,
) : MobileNodeIdentity
