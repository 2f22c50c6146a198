/*
 * Serializable comment kind, user or system, encoded by its lowercase constant name.
 */
package top.role.android.feature.reading.comment

import kotlinx.serialization.Serializable

@Serializable
enum class ContentCommentKind {
    user,
    system,
}
