/*
 * Serializable two-value channel for a comment; kotlinx encodes each constant by its lowercase
 * name.
 */
package top.role.android.feature.reading.comment

import kotlinx.serialization.Serializable

@Serializable
enum class ContentCommentChannel {
    external,
    internal,
}
