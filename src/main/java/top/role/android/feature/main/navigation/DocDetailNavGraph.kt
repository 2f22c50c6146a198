/*
 * Registers the document-reading destination. It reads a required doc id and an optional topic id
 * from the route and loads the document through one view model. Only once the document detail has
 * arrived does it create the interaction, block, reward and comment view models that depend on it.
 * The report view model is created up front because it needs only the doc id. Interaction state
 * drives the other panels: its publish id starts or clears the reward panel and comment stream,
 * and its configuration and capabilities decide whether comments are shown and whether commenting
 * is allowed.
 */
package top.role.android.feature.main.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import top.role.android.app.navigation.EntityDetailRoute
import top.role.android.core.auth.AuthState
import top.role.android.core.preferences.DocReadingPreset
import top.role.android.feature.reading.ContentEngagementSection
import top.role.android.feature.reading.DocDetailScreen
import top.role.android.feature.reading.DocDetailViewModel
import top.role.android.feature.reading.DocDetailViewModelFactory
import top.role.android.feature.reading.block.ContentBlockViewModel
import top.role.android.feature.reading.block.ContentBlockViewModelFactory
import top.role.android.feature.reading.comment.ContentCommentViewModel
import top.role.android.feature.reading.comment.ContentCommentViewModelFactory
import top.role.android.feature.reading.interaction.ContentInteractionTarget
import top.role.android.feature.reading.interaction.ContentInteractionTargetType
import top.role.android.feature.reading.interaction.ContentInteractionViewModel
import top.role.android.feature.reading.interaction.ContentInteractionViewModelFactory
import top.role.android.feature.reading.report.ContentReportViewModel
import top.role.android.feature.reading.report.ContentReportViewModelFactory
import top.role.android.feature.reading.reward.ContentRewardViewModel
import top.role.android.feature.reading.reward.ContentRewardViewModelFactory

/**
 * Extension on the navigation graph builder. Callers pass the controller used for onward
 * navigation, the shared repositories and auth state, and the reading preset, which is forwarded
 * unchanged to the screen.
 */
fun NavGraphBuilder.docDetailNavGraph(
    navController: NavHostController,
    dependencies: MainNavigationDependencies,
    docReadingPreset: DocReadingPreset,
) {
    // topicId is a query parameter so it can be omitted. For example, "doc-detail/42" yields docId
    // "42" and topicId null, while "doc-detail/42?topicId=7" yields topicId "7".
    composable(
        route = "doc-detail/{docId}?topicId={topicId}",
        arguments = listOf(
            navArgument("docId") { type = NavType.StringType },
            navArgument("topicId") { type = NavType.StringType; nullable = true; defaultValue = null },
        ),
    ) { backStackEntry ->
        val docId = backStackEntry.arguments?.getString("docId").orEmpty()
        // Stays null when the query parameter is absent, because the argument declares a null
        // default, whereas docId falls back to an empty string.
        val topicId = backStackEntry.arguments?.getString("topicId")
        // The key scopes the view model within this back stack entry, so "doc:42:" for no topic
        // and "doc:42:7" for topic 7 get separate instances.
        val screenKey = "doc:$docId:${topicId.orEmpty()}"
        val detailViewModel: DocDetailViewModel = viewModel(
            key = screenKey,
            factory = DocDetailViewModelFactory(
                docId,
                topicId,
                dependencies.docDetailRepository,
            ),
        )
        // Lifecycle-aware collection stops gathering updates while the destination is below the
        // STARTED state.
        val state = detailViewModel.uiState.collectAsStateWithLifecycle()
        val detail = state.value.detail
        // Report keys use only the doc id, so every topic of one doc shares the same report
        // instance within this entry.
        val reportScreenKey = "doc-report:$docId"
        val reportViewModel: ContentReportViewModel = viewModel(
            key = reportScreenKey,
            factory = ContentReportViewModelFactory(docId, dependencies.contentEngagement.reportRepository),
        )
        val reportState = reportViewModel.uiState.collectAsStateWithLifecycle()

        // While detail is null only the plain screen is shown, so none of the detail-dependent
        // view models exist yet. The author's user id and space id are needed to build them.
        if (detail == null) {
            // The space callback reads the current state when tapped, not when composed, so it
            // does nothing if no detail or space is present at that moment.
            DocDetailScreen(
                preset = docReadingPreset,
                state = state.value,
                onSpaceClick = {
                    state.value.detail?.space?.let { space ->
                        navController.navigate(EntityDetailRoute.create("space", space.id))
                    }
                },
            )
        } else {
            // Shared target handed to the interaction, reward and comment factories, so all three
            // address the same doc, space and topic.
            val interactionTarget = ContentInteractionTarget(
                targetType = ContentInteractionTargetType.doc,
                targetId = docId,
                spaceId = detail.space?.id,
                topicId = topicId,
            )
            // Like the other keys, this includes the topic id so each topic gets its own instance.
            // A keyed view model that already exists is returned as is, so later factory arguments
            // for the same key are not applied.
            val interactionScreenKey = "doc-interaction:$docId:${topicId.orEmpty()}"
            val interactionViewModel: ContentInteractionViewModel = viewModel(
                key = interactionScreenKey,
                factory = ContentInteractionViewModelFactory(
                    interactionTarget,
                    dependencies.contentEngagement.interactionRepository,
                ),
            )
            val interactionState = interactionViewModel.uiState.collectAsStateWithLifecycle()
            // Keyed on the whole interaction UI state, so it reruns on every new state value and
            // prints a line to standard output with the loading, error and like-related flags.
            LaunchedEffect(interactionState.value) {
                val snapshotState = interactionState.value.state
                val snapshot = snapshotState?.context
                println(
                    "DOC_INTERACTION: loading=${interactionState.value.isLoading}, error=${interactionState.value.errorMessage}, state=${interactionState.value.state != null}, likesEnabled=${snapshot?.interaction?.likesEnabled}, showLikes=${snapshot?.interaction?.showLikes}, canLike=${interactionState.value.state?.capabilities?.canLike}",
                )
            }

            // Keyed by the author's user id rather than the doc id, so within this entry the block
            // view model follows whoever wrote the document. The content type "doc" and the doc id
            // are also passed to the factory.
            val blockScreenKey = "doc-block:${detail.userId}"
            val blockViewModel: ContentBlockViewModel = viewModel(
                key = blockScreenKey,
                factory = ContentBlockViewModelFactory(
                    detail.userId,
                    "doc",
                    docId,
                    dependencies.contentEngagement.blockRepository,
                ),
            )
            val blockState = blockViewModel.uiState.collectAsStateWithLifecycle()

            val rewardScreenKey = "doc-reward:$docId:${topicId.orEmpty()}"
            val rewardViewModel: ContentRewardViewModel = viewModel(
                key = rewardScreenKey,
                factory = ContentRewardViewModelFactory(
                    interactionTarget,
                    dependencies.contentEngagement.rewardRepository,
                ),
            )
            val rewardState = rewardViewModel.uiState.collectAsStateWithLifecycle()
            // The publish id comes from the interaction context and is null until interaction
            // state loads. This gates the reward and comment loading below.
            val publishId = interactionState.value.state?.context?.publishId
            // Restarts whenever publishId changes. A non-blank id starts observing the reward
            // panel for it, while a null or blank id clears the panel.
            LaunchedEffect(publishId) {
                if (!publishId.isNullOrBlank()) {
                    rewardViewModel.observePanel(publishId)
                } else {
                    rewardViewModel.clearPanel()
                }
            }
            val commentScreenKey = "doc-comment:$docId:${topicId.orEmpty()}"
            val commentViewModel: ContentCommentViewModel = viewModel(
                key = commentScreenKey,
                factory = ContentCommentViewModelFactory(
                    interactionTarget,
                    dependencies.contentEngagement.commentRepository,
                ),
            )
            val commentState = commentViewModel.uiState.collectAsStateWithLifecycle()
            // Only a SignedIn auth state yields a viewer id. Any other state leaves the viewer
            // anonymous, so isSignedIn and isOtherViewer are both false.
            val authState = dependencies.authState as? AuthState.SignedIn
            val viewerId = authState?.userId
            val isSignedIn = viewerId != null
            // Signed in and not the author of the doc
            val isOtherViewer = viewerId != null && viewerId != detail.userId
            val interactionConfig = interactionState.value.state?.context?.interaction
            val capabilities = interactionState.value.state?.capabilities
            // Both flags treat missing config or capabilities as false, so nothing comment-related
            // is enabled until interaction state loads. Commenting needs both the config to enable
            // comments and the capability to allow it.
            val showComments = interactionConfig?.showComments == true
            val canComment = interactionConfig?.commentsEnabled == true &&
                capabilities?.canComment == true
            // Any change to the publish id or to comment visibility first cancels the running
            // observation, so at most one stream is active. Observation restarts only when a
            // non-blank publish id exists and comments are shown; for example, showComments
            // switching to false leaves comments cancelled.
            LaunchedEffect(publishId, showComments) {
                commentViewModel.cancel()
                if (!publishId.isNullOrBlank() && showComments) {
                    commentViewModel.observeComments()
                }
            }
            // When commenting becomes disallowed, any pending reply is cancelled. It is not
            // restored if commenting is enabled again.
            LaunchedEffect(canComment) {
                if (!canComment) {
                    commentViewModel.cancelReply()
                }
            }

            // The engagement section is wired to view model methods by reference. Blocking the
            // author pops the back stack, and the credits action navigates to the "credits" route.
            DocDetailScreen(
                preset = docReadingPreset,
                state = state.value,
                onSpaceClick = {
                    state.value.detail?.space?.let { space ->
                        navController.navigate(EntityDetailRoute.create("space", space.id))
                    }
                },
                engagementContent = {
                    ContentEngagementSection(
                        interactionState = interactionState.value,
                        reportState = reportState.value,
                        blockState = blockState.value,
                        rewardState = rewardState.value,
                        commentState = commentState.value,
                        canReport = isSignedIn,
                        canBlockUser = isOtherViewer,
                        canComment = canComment,
                        showComments = showComments,
                        onLike = interactionViewModel::toggleLike,
                        onRate = interactionViewModel::setRating,
                        onReport = reportViewModel::submit,
                        onReportDismiss = reportViewModel::clearError,
                        onBlock = blockViewModel::blockUser,
                        onBlockDismiss = blockViewModel::clearError,
                        onBlocked = { navController.popBackStack() },
                        onSelectPreset = rewardViewModel::selectPreset,
                        onConfirmReward = rewardViewModel::sendReward,
                        onClearRewardResult = rewardViewModel::clearActionResult,
                        onPurchaseCredits = { navController.navigate("credits") },
                        onCommentInputChange = commentViewModel::updateInputText,
                        onSubmitComment = commentViewModel::submitComment,
                        onReply = commentViewModel::replyTo,
                        onCancelReply = commentViewModel::cancelReply,
                        onCommentLike = commentViewModel::toggleCommentLike,
                        onDeleteComment = commentViewModel::deleteComment,
                        onClearCommentError = commentViewModel::clearError,
                    )
                },
            )
        }
    }
}
