/*
 * Holds a serializable quoted comment: id and preview are required, and authorName defaults to
 * null.
 */
package top.role.android.feature.reading.comment

import kotlinx.serialization.Serializable

@Serializable
data class ContentQuotedComment(
    val id: String,
    val authorName: String? = null,
    val preview: String,
)
