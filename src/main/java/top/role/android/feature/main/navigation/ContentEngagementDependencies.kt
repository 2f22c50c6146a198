/*
 * Bundles the five reading repositories for interaction, report, block, reward and comment into
 * one value so they travel together. As a data class it also gets equality, hashCode, copy and
 * componentN over all five fields.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.reading.block.ContentBlockRepository
import top.role.android.feature.reading.comment.ContentCommentRepository
import top.role.android.feature.reading.interaction.ContentInteractionRepository
import top.role.android.feature.reading.report.ContentReportRepository
import top.role.android.feature.reading.reward.ContentRewardRepository

data class ContentEngagementDependencies(
    val interactionRepository: ContentInteractionRepository,
    val reportRepository: ContentReportRepository,
    val blockRepository: ContentBlockRepository,
    val rewardRepository: ContentRewardRepository,
    val commentRepository: ContentCommentRepository,
)
