/*
 * Serializable enum of publish sources; by default kotlinx uses the lowercase constant names as
 * serialized values.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

@Serializable
enum class ContentInteractionPublishSource {
    direct,
    topic,
}
