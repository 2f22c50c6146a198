/*
 * Gathers what one interaction needs about a content item as a single serializable value: target,
 * owner, publish origin, space, optional topic, access level, settings, viewer and access state.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

/**
 * When decoding, topicId may be absent and becomes null; every other property has no default, so
 * input missing any of them fails.
 */
@Serializable
data class ContentInteractionContext(
    val targetType: ContentInteractionTargetType,
    val targetId: String,
    val ownerId: String,
    val title: String,
    val publishId: String,
    val publishSource: ContentInteractionPublishSource,
    val spaceId: String,
    val topicId: String? = null,
    val accessLevel: String,
    val interaction: ContentInteractionConfig,
    val reward: ContentInteractionRewardConfig,
    val viewer: ContentInteractionViewer,
    val access: ContentInteractionAccess,
)
