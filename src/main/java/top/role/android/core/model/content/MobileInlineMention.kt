/*
 * Serializable record pairing a mention's target type and id with its label.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class MobileInlineMention(
    val targetType: String,
    val targetId: String,
    val label: String,
)
