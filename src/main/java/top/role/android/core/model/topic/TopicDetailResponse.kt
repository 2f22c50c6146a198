package top.role.android.core.model.topic

import kotlinx.serialization.Serializable

/**
 * 话题详情。
 */
@Serializable
data class TopicDetailResponse(
    val topic: TopicSummary? = null,
    val space: TopicSpaceRef? = null,
    val docs: List<TopicDocItem> = emptyList(),
    val continueCursor: String? = null,
    val isDone: Boolean = true,
)
