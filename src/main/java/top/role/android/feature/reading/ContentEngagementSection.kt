/*
 * Builds the engagement area under a piece of reading content. A column stacks the interaction
 * bar, the reward section and, when allowed, the comment section, and the report sheet and block
 * dialog are drawn on top of it when needed. All data comes in as state objects, and every user
 * action goes back out through callbacks. The only local state is whether the sheet and the dialog
 * are open. The interaction bar opens them, and they close either when the user dismisses them or
 * when the matching state reports success.
 */
package top.role.android.feature.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.feature.reading.block.BlockUserDialog
import top.role.android.feature.reading.block.ContentBlockUiState
import top.role.android.feature.reading.comment.ContentCommentItem
import top.role.android.feature.reading.comment.ContentCommentSection
import top.role.android.feature.reading.comment.ContentCommentUiState
import top.role.android.feature.reading.interaction.ContentInteractionBar
import top.role.android.feature.reading.interaction.ContentInteractionUiState
import top.role.android.feature.reading.report.ContentReportSheet
import top.role.android.feature.reading.report.ContentReportUiState
import top.role.android.feature.reading.report.MobileReportReason
import top.role.android.feature.reading.reward.ContentRewardSection
import top.role.android.feature.reading.reward.ContentRewardUiState

@Composable
fun ContentEngagementSection(
    interactionState: ContentInteractionUiState,
    reportState: ContentReportUiState,
    blockState: ContentBlockUiState,
    rewardState: ContentRewardUiState,
    commentState: ContentCommentUiState,
    canReport: Boolean,
    canBlockUser: Boolean,
    canComment: Boolean,
    showComments: Boolean,
    onLike: () -> Unit,
    onRate: (Double) -> Unit,
    onReport: (MobileReportReason, String?) -> Unit,
    onReportDismiss: () -> Unit,
    onBlock: () -> Unit,
    onBlockDismiss: () -> Unit,
    onBlocked: () -> Unit,
    onSelectPreset: (String) -> Unit,
    onConfirmReward: () -> Unit,
    onClearRewardResult: () -> Unit,
    onPurchaseCredits: (() -> Unit)? = null,
    onCommentInputChange: (String) -> Unit,
    onSubmitComment: () -> Unit,
    onReply: (ContentCommentItem) -> Unit,
    onCancelReply: () -> Unit,
    onCommentLike: (ContentCommentItem) -> Unit,
    onDeleteComment: (ContentCommentItem) -> Unit,
    onClearCommentError: () -> Unit,
) {
    // Remembered, so these flags survive recomposition but reset to closed when the section leaves
    // composition.
    var showReportSheet by remember { mutableStateOf(false) }
    var showBlockDialog by remember { mutableStateOf(false) }

    // Keyed on isSubmitted, so this runs only when that value changes. When it becomes true, the
    // sheet closes and onReportDismiss lets the caller reset the report state. If isSubmitted
    // stayed true, a reopened sheet would not close by itself, because the key would not have
    // changed.
    LaunchedEffect(reportState.isSubmitted) {
        if (reportState.isSubmitted) {
            showReportSheet = false
            onReportDismiss()
        }
    }
    // Same pattern as the report effect, but success calls onBlocked instead of onBlockDismiss, so
    // the caller can tell a completed block from a cancelled one.
    LaunchedEffect(blockState.isBlocked) {
        if (blockState.isBlocked) {
            showBlockDialog = false
            onBlocked()
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        ContentInteractionBar(
            state = interactionState,
            canReport = canReport,
            canBlockUser = canBlockUser,
            onLike = onLike,
            onRate = onRate,
            onReport = { showReportSheet = true },
            onBlock = { showBlockDialog = true },
        )

        ContentRewardSection(
            state = rewardState,
            onSelectPreset = onSelectPreset,
            onConfirmReward = onConfirmReward,
            onClearResult = onClearRewardResult,
            onPurchaseCredits = onPurchaseCredits,
        )

        // With both canComment and showComments false, no comment section is composed at all.
        if (canComment || showComments) {
            ContentCommentSection(
                state = commentState,
                commentCount = interactionState.state?.summary?.commentCount,
                canComment = canComment,
                showComments = showComments,
                onInputChange = onCommentInputChange,
                onSubmit = onSubmitComment,
                onReply = onReply,
                onCancelReply = onCancelReply,
                onLike = onCommentLike,
                onDelete = onDeleteComment,
                onClearError = onClearCommentError,
            )
        }
    }

    // The sheet sits outside the Column, so it is not spaced as one of the stacked sections.
    if (showReportSheet) {
        ContentReportSheet(
            submitting = reportState.isSubmitting,
            errorMessage = reportState.errorMessage,
            onSubmit = { reason, details -> onReport(reason, details) },
            onDismiss = {
                showReportSheet = false
                onReportDismiss()
            },
        )
    }

    if (showBlockDialog) {
        // onConfirm does not close the dialog. It stays open until blockState.isBlocked turns true
        // and the effect above hides it. The user to block is the content's owner.
        BlockUserDialog(
            targetUserId = interactionState.state?.context?.ownerId.orEmpty(),
            onConfirm = { onBlock() },
            onDismiss = {
                showBlockDialog = false
                onBlockDismiss()
            },
        )
    }
}
