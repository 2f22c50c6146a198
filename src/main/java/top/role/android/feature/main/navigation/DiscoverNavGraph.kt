/*
 * Registers the Discover home screen and the screens reached from it (space, topic and content
 * lists, space detail, topic detail, slide detail and membership) as destinations in a Compose
 * navigation graph. Each destination reads its path arguments from the back stack entry, gets a
 * ViewModel keyed by those arguments, collects its UI state with lifecycle awareness and passes
 * callbacks that either forward to the ViewModel or navigate. Route strings built here and by the
 * route helpers must match the patterns registered below. Locked items that need membership all go
 * through openMembership, which ignores missing or blank space ids.
 */
package top.role.android.feature.main.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import top.role.android.app.navigation.DocDetailRoute
import top.role.android.app.navigation.EntityDetailRoute
import top.role.android.app.navigation.EntityServiceRoute
import top.role.android.app.navigation.MainDestination
import top.role.android.app.navigation.MembershipRoute
import top.role.android.app.navigation.SlideDetailRoute
import top.role.android.app.navigation.SpaceListRoute
import top.role.android.app.navigation.TopicDetailRoute
import top.role.android.core.auth.AuthState
import top.role.android.core.model.space.SpaceListMode
import top.role.android.feature.discover.DiscoverScreen
import top.role.android.feature.discover.DiscoverViewModel
import top.role.android.feature.discover.DiscoverViewModelFactory
import top.role.android.feature.discover.content.ContentListScreen
import top.role.android.feature.discover.content.ContentListViewModel
import top.role.android.feature.discover.content.ContentListViewModelFactory
import top.role.android.feature.discover.space.SpaceListScreen
import top.role.android.feature.discover.space.SpaceListViewModel
import top.role.android.feature.discover.space.SpaceListViewModelFactory
import top.role.android.feature.discover.topic.TopicListScreen
import top.role.android.feature.discover.topic.TopicListViewModel
import top.role.android.feature.discover.topic.TopicListViewModelFactory
import top.role.android.feature.entity.EntityDetailScreen
import top.role.android.feature.entity.EntityDetailViewModel
import top.role.android.feature.entity.EntityDetailViewModelFactory
import top.role.android.feature.membership.MembershipScreen
import top.role.android.feature.membership.MembershipViewModel
import top.role.android.feature.membership.MembershipViewModelFactory
import top.role.android.feature.slide.SlideDetailScreen
import top.role.android.feature.slide.SlideDetailViewModel
import top.role.android.feature.slide.SlideDetailViewModelFactory
import top.role.android.feature.topic.TopicDetailScreen
import top.role.android.feature.topic.TopicDetailViewModel
import top.role.android.feature.topic.TopicDetailViewModelFactory

/**
 * Called while the app's NavHost builds its graph. The navController and dependencies are captured
 * by every destination lambda, so auth and network values are read each time a destination
 * recomposes.
 */
fun NavGraphBuilder.discoverNavGraph(
    navController: NavHostController,
    dependencies: MainNavigationDependencies,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit
) {
    // ViewModels created inside a composable destination are scoped to that back stack entry, so
    // each visit to a route gets its own instance and it is cleared when the entry is popped.
    composable(MainDestination.Discover.route) {
        // The factory is only used when no DiscoverViewModel exists yet for this entry. Later
        // recompositions get the same instance back and the new factory is ignored.
        val viewModel: DiscoverViewModel = viewModel(factory = DiscoverViewModelFactory(dependencies.discoverRepository))
        // Trigger load when entering Discover, and reload when auth/network status changes.
        LaunchedEffect(dependencies.authState, dependencies.remoteOnline) {
            discoverStartupCheck(dependencies, viewModel)
        }
        // authState and remoteOnline are also passed to the screen so it can show login, retry or
        // re-sign-in prompts that call back into the outer handlers.
        DiscoverScreen(
            viewModel = viewModel,
            authState = dependencies.authState,
            remoteOnline = dependencies.remoteOnline,
            onLogin = onLogin,
            onRetryAuth = onRetryAuth,
            onReSignIn = onReSignIn,
            onEntityClick = { card ->
                navController.navigate(EntityDetailRoute.create(type = "space", id = card.id))
            },
            onTopicClick = { card ->
                if (card.canOpen) {
                    // Topics that can be opened go straight to detail. A locked topic opens
                    // membership only when the lock reason is member_required. Any other lock
                    // reason makes the tap do nothing.
                    navController.navigate(TopicDetailRoute.create(id = card.id, publishId = card.publishId))
                } else if (card.lockReason == "member_required") {
                    // The card's space id is used, so the membership screen belongs to the topic's
                    // space, not to the topic.
                    openMembership(navController, card.space.id)
                }
            },
            onDocClick = { card ->
                when (card.type) {
                    "doc" -> navController.navigate(DocDetailRoute.create(card.id))
                    "slide" -> navController.navigate(SlideDetailRoute.create(card.id))
                }
            },
            onMoreEntities = { mode ->
                navController.navigate(SpaceListRoute.create(mode))
            },
            onMoreTopics = {
                navController.navigate("discover/topics")
            },
            onMoreContent = {
                navController.navigate("discover/content")
            }
        )
    }
    // The mode path segment arrives as a string and is turned into a SpaceListMode before it is
    // used for the factory and the ViewModel key.
    composable(
        route = "discover/spaces/{mode}",
        arguments = listOf(
            navArgument("mode") { type = NavType.StringType }
        )
    ) { backStackEntry ->
        val mode = SpaceListMode.fromValue(backStackEntry.arguments?.getString("mode"))
        // Remembering the factory avoids making a new one on every recomposition. It is rebuilt
        // only when the mode or the repository instance changes.
        val factory = remember(mode, dependencies.spaceListRepository) {
            SpaceListViewModelFactory(mode, dependencies.spaceListRepository)
        }
        // The key includes the mode value, so different modes get separate ViewModels with their
        // own paging state.
        val viewModel: SpaceListViewModel = viewModel(key = "space-list:${mode.value}", factory = factory)
        val state by viewModel.uiState.collectAsStateWithLifecycle()
        SpaceListScreen(
            state = state,
            onOpenSpace = { card ->
                navController.navigate(EntityDetailRoute.create(type = "space", id = card.id))
            },
            onLoadMore = viewModel::loadMore,
            onRetry = viewModel::retry
        )
    }
    // The topic list has no arguments, so a constant key and a repository-keyed factory are
    // enough.
    composable(route = "discover/topics") {
        val factory = remember(dependencies.topicListRepository) {
            TopicListViewModelFactory(dependencies.topicListRepository)
        }
        // Retry maps to retrySection, so a failed section can be reloaded on its own.
        val viewModel: TopicListViewModel = viewModel(key = "topic-list", factory = factory)
        val state by viewModel.uiState.collectAsStateWithLifecycle()
        TopicListScreen(
            state = state,
            onTopicClick = { card ->
                navController.navigate(TopicDetailRoute.create(id = card.id, publishId = card.publishId))
            },
            onLoadMore = viewModel::loadMore,
            onRetrySection = viewModel::retrySection
        )
    }
    // Content cards are routed by type the same way as on Discover: doc and slide open their
    // detail screens and any other type is ignored.
    composable(route = "discover/content") {
        val factory = remember(dependencies.contentListRepository) {
            ContentListViewModelFactory(dependencies.contentListRepository)
        }
        // Retry passes the section type through to refresh, so only the failed content type is
        // reloaded.
        val viewModel: ContentListViewModel = viewModel(key = "content-list", factory = factory)
        val state by viewModel.uiState.collectAsStateWithLifecycle()
        ContentListScreen(
            state = state,
            onContentClick = { card ->
                when (card.type) {
                    "doc" -> navController.navigate(DocDetailRoute.create(card.id))
                    "slide" -> navController.navigate(SlideDetailRoute.create(card.id))
                }
            },
            onLoadMore = viewModel::loadMore,
            onRetry = ContentListRetry(viewModel)
        )
    }
    // The space id comes from the path. If the argument is missing it becomes an empty string
    // rather than null.
    composable(
        route = "membership/{spaceId}",
        arguments = listOf(
            navArgument("spaceId") { type = NavType.StringType }
        )
    ) { backStackEntry ->
        val spaceId = backStackEntry.arguments?.getString("spaceId").orEmpty()
        // Keying by space id gives each space its own membership ViewModel. The pay launcher is
        // handed to the factory together with the repository so submitOrder can start payment.
        val viewModel: MembershipViewModel = viewModel(
            key = "membership:$spaceId",
            factory = MembershipViewModelFactory(spaceId, dependencies.membershipRepository, dependencies.wechatPayLauncher)
        )
        val state by viewModel.uiState.collectAsStateWithLifecycle()
        MembershipScreen(
            state = state,
            onSelectTier = viewModel::selectPlan,
            onSubmitOrder = viewModel::purchase,
            onRefresh = viewModel::retry,
            onClearPaymentError = viewModel::clearPaymentError,
            onConsumePaymentSuccess = viewModel::consumePaymentSuccess
        )
    }
    // The id segment is read as a space id, because only the space type renders a screen.
    composable(
        route = "entity-detail/{type}/{id}",
        arguments = listOf(
            navArgument("type") { type = NavType.StringType },
            navArgument("id") { type = NavType.StringType }
        )
    ) { backStackEntry ->
        val entityType = backStackEntry.arguments?.getString("type").orEmpty()
        // An empty type or id yields empty strings. With a type other than space the destination
        // composes nothing and shows a blank screen.
        val spaceId = backStackEntry.arguments?.getString("id").orEmpty()
        // Only space entities have a detail screen here
        if (entityType == "space") {
            // One ViewModel per space id, so two spaces on the back stack keep separate detail
            // state.
            val viewModel: EntityDetailViewModel = viewModel(
                key = "entity:$spaceId",
                factory = EntityDetailViewModelFactory(spaceId, dependencies.entityDetailRepository)
            )
            val state by viewModel.uiState.collectAsStateWithLifecycle()
            EntityDetailScreen(
                state = state,
                onContentClick = { item ->
                    if (item.canOpen) {
                        // A published collection opens topic detail, while doc and slide open
                        // their own viewers. Other types and non-member lock reasons do nothing.
                        when (item.type) {
                            "collection" -> navController.navigate(TopicDetailRoute.create(id = item.id, publishId = item.publishId))
                            "doc" -> navController.navigate(DocDetailRoute.create(item.id))
                            "slide" -> navController.navigate(SlideDetailRoute.create(item.id))
                        }
                    } else if (item.lockReason == "member_required") {
                        // The membership target comes from the loaded detail's entity id. While
                        // detail is still null, openMembership receives null and skips navigation.
                        openMembership(navController, state.detail?.entity?.id)
                    }
                },
                onMembershipClick = { openMembership(navController, it) },
                onServiceClick = { sid ->
                    val isOwnerOrAdmin = state.detail?.entity?.role == "owner" || state.detail?.entity?.role == "admin"
                    navController.navigate(EntityServiceRoute.create(sid, isOwnerOrAdmin))
                }
            )
        }
    }
    // publishId is an optional query parameter, so this pattern matches both "topic-detail/x" and
    // "topic-detail/x?publishId=y".
    composable(
        route = "topic-detail/{id}?publishId={publishId}",
        arguments = listOf(
            navArgument("id") { type = NavType.StringType },
            navArgument("publishId") {
                // A nullable string with a null default lets the query parameter be left out
                // without the route failing to match.
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
        )
    ) { backStackEntry ->
        val topicId = backStackEntry.arguments?.getString("id").orEmpty()
        // Only the path id picks the ViewModel and factory. Entries for the same topic with
        // different publishId values still get separate instances because they are separate back
        // stack entries.
        val viewModel: TopicDetailViewModel = viewModel(
            key = "topic:$topicId",
            factory = TopicDetailViewModelFactory(topicId, dependencies.topicDetailRepository)
        )
        val state by viewModel.uiState.collectAsStateWithLifecycle()
        TopicDetailScreen(
            state = state,
            onOpenEntity = {
                state.detail?.space?.id?.let { spaceId ->
                    navController.navigate(EntityDetailRoute.create("space", spaceId))
                }
            },
            onOpenDoc = { doc ->
                if (doc.canOpen) {
                    // The topic id from the loaded detail is passed to the doc route. If detail
                    // has not loaded yet, the doc is opened with a null topicId.
                    val topicRefId = state.detail?.topic?.id
                    navController.navigate(DocDetailRoute.create(doc.id, topicId = topicRefId))
                } else if (doc.lockReason == "member_required") {
                    // Membership for a locked doc is opened for the topic's space. If the space is
                    // not known yet, nothing happens.
                    openMembership(navController, state.detail?.space?.id)
                }
            },
            onOpenMembership = {
                openMembership(navController, state.detail?.space?.id)
            }
        )
    }
    // The slide id comes from the path and defaults to an empty string, which then keys the
    // ViewModel as "slide:".
    composable(
        route = "slide/{slideId}",
        arguments = listOf(
            navArgument("slideId") { type = NavType.StringType }
        )
    ) { backStackEntry ->
        val slideId = backStackEntry.arguments?.getString("slideId").orEmpty()
        // The factory receives the slide id, so the ViewModel loads that slide when it is created.
        val viewModel: SlideDetailViewModel = viewModel(
            key = "slide:$slideId",
            factory = SlideDetailViewModelFactory(slideId, dependencies.slideDetailRepository)
        )
        val state by viewModel.uiState.collectAsStateWithLifecycle()
        // Most callbacks are method references on the ViewModel. submitQuestion is wrapped in a
        // lambda so the screen's success callback is passed through with the question.
        SlideDetailScreen(
            state = state,
            onPreviousPage = viewModel::goToPreviousPage,
            onNextPage = viewModel::goToNextPage,
            onSelectPage = viewModel::goToPage,
            onLoadQuestions = viewModel::loadQuestions,
            onSubmitQuestion = { question, onSuccess -> viewModel.submitQuestion(question, onSuccess) },
            onMarkQuestionAnswered = viewModel::markQuestionAnswered,
            onHideQuestion = viewModel::hideQuestion,
            onClearQuestionSubmitError = viewModel::clearQuestionSubmitError,
            onClearQuestionActionError = viewModel::clearQuestionActionError,
            onRetry = viewModel::retry
        )
    }
}

/**
 * Opens membership only when a usable id is available. Null ids and blank ids are silently
 * dropped, so callers can pass possibly unloaded values.
 */
private fun openMembership(navController: NavHostController, spaceId: String?) {
    // Trimming comes before the empty check: "  s1 " navigates with "s1", while "   " trims to
    // empty and nothing happens.
    spaceId?.trim()?.takeIf { it.isNotEmpty() }?.let { id ->
        navController.navigate(MembershipRoute.create(id))
    }
}
