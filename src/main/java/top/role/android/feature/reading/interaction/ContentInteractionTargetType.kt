/*
 * Lists the kinds of content that interactions target; kotlinx serializes each by its lowercase
 * name.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

@Serializable
enum class ContentInteractionTargetType {
    doc,
    slide,
}
