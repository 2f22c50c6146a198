/*
 * Names a doc or slide by id, optionally with space and topic ids.
 */
package top.role.android.feature.reading.interaction

data class ContentInteractionTarget(
    val targetType: ContentInteractionTargetType,
    val targetId: String,
    val spaceId: String? = null,
    val topicId: String? = null,
)
