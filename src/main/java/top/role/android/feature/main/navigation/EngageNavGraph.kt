/*
 * Registers the engagement destinations (survey, bounty and market lists and details, plus market
 * order list and detail) on a navigation graph. Each destination reads its path argument, gets a
 * ViewModel scoped to its back stack entry under a key built from that argument, and starts
 * loading only while the user is authenticated and remote access is online. Navigation between
 * destinations goes through the shared NavHostController, using the route builders for targets and
 * literal route patterns for popUpTo. Auth state, online status and repositories all come from the
 * shared MainNavigationDependencies, while the login, retry-auth and re-sign-in callbacks are
 * passed unchanged to every screen.
 */
package top.role.android.feature.main.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import top.role.android.app.navigation.BountyDetailRoute
import top.role.android.app.navigation.BountyListRoute
import top.role.android.app.navigation.MarketDetailRoute
import top.role.android.app.navigation.MarketListRoute
import top.role.android.app.navigation.MarketOrderDetailRoute
import top.role.android.app.navigation.SurveyDetailRoute
import top.role.android.app.navigation.SurveyListRoute
import top.role.android.core.auth.AuthState
import top.role.android.core.model.bounty.MobileBountyListMode
import top.role.android.core.model.market.MobileMarketListMode
import top.role.android.core.model.survey.MobileSurveyListMode
import top.role.android.feature.bounty.BountyListScreen
import top.role.android.feature.bounty.BountyListViewModel
import top.role.android.feature.bounty.BountyListViewModelFactory
import top.role.android.feature.bounty.detail.BountyDetailScreen
import top.role.android.feature.bounty.detail.BountyDetailViewModel
import top.role.android.feature.bounty.detail.BountyDetailViewModelFactory
import top.role.android.feature.market.MarketListScreen
import top.role.android.feature.market.MarketListViewModel
import top.role.android.feature.market.MarketListViewModelFactory
import top.role.android.feature.market.detail.MarketDetailScreen
import top.role.android.feature.market.detail.MarketDetailViewModel
import top.role.android.feature.market.detail.MarketDetailViewModelFactory
import top.role.android.feature.market.order.MarketOrderListScreen
import top.role.android.feature.market.order.MarketOrderListViewModel
import top.role.android.feature.market.order.MarketOrderListViewModelFactory
import top.role.android.feature.market.order.detail.MarketOrderDetailScreen
import top.role.android.feature.market.order.detail.MarketOrderDetailViewModel
import top.role.android.feature.survey.SurveyListScreen
import top.role.android.feature.survey.SurveyListViewModel
import top.role.android.feature.survey.SurveyListViewModelFactory
import top.role.android.feature.survey.detail.SurveyDetailScreen
import top.role.android.feature.survey.detail.SurveyDetailViewModel
import top.role.android.feature.survey.detail.SurveyDetailViewModelFactory

/**
 * Must be called inside a NavHost builder. The dependencies object is read during each
 * destination's composition, so a new authState or remoteOnline value reaches every visible screen
 * on recomposition.
 */
internal fun NavGraphBuilder.engageNavGraph(
    navController: NavHostController,
    dependencies: MainNavigationDependencies,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit,
) {
    // The mode segment is parsed with fromValue, and its parsed value is used both for the
    // ViewModel key and to decide whether a mode change needs navigation.
    composable(
        route = "survey/list/{mode}",
        arguments = listOf(navArgument("mode") { type = NavType.StringType }),
    ) { entry ->
        val mode = MobileSurveyListMode.fromValue(entry.arguments?.getString("mode"))
        // The ViewModel is stored in this back stack entry's store under a key that includes the
        // mode, so two modes never share an instance. The remembered factory is rebuilt only when
        // the mode or repository changes, and viewModel uses it only when no instance exists yet
        // under that key.
        val surveyListViewModel: SurveyListViewModel = viewModel(
            key = "survey-list:${mode.value}",
            factory = remember(mode, dependencies.surveyListRepository) {
                SurveyListViewModelFactory(mode, dependencies.surveyListRepository)
            },
        )
        // The effect runs on first composition and restarts whenever auth state or online status
        // changes. For example, if the device goes from offline to online while the user is signed
        // in, the list starts loading unless it is already observed. When the user is signed out
        // nothing is fetched here, and the screen gets authState so it can offer login.
        LaunchedEffect(dependencies.authState, dependencies.remoteOnline) {
            if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) {
                surveyListViewModel.start()
            }
        }
        SurveyListScreen(
            viewModel = surveyListViewModel,
            authState = dependencies.authState,
            onLogin = onLogin,
            onRetryAuth = onRetryAuth,
            onReSignIn = onReSignIn,
            onModeChange = { next ->
                if (next != mode) {
                    // The survey list entry is popped inclusively before the new mode is pushed,
                    // so switching from mode A to B to C leaves only C on the stack, and Back
                    // leaves the survey list instead of walking through earlier modes.
                    navController.navigate(SurveyListRoute.create(next)) {
                        popUpTo("survey/list/{mode}") { inclusive = true }
                    }
                }
            },
            onSurveyClick = { surveyId ->
                navController.navigate(SurveyDetailRoute.create(surveyId))
            },
            onRetry = surveyListViewModel::retry,
            onLoadMore = surveyListViewModel::loadMore,
        )
    }
    // On the detail routes, a missing id returns from the composable lambda early, so the
    // destination shows nothing and creates no ViewModel.
    composable(
        route = "survey/detail/{surveyId}",
        arguments = listOf(navArgument("surveyId") { type = NavType.StringType }),
    ) { entry ->
        val surveyId = entry.arguments?.getString("surveyId") ?: return@composable
        // The key includes the surveyId, so each survey gets its own ViewModel and its own answer
        // state.
        val surveyDetailViewModel: SurveyDetailViewModel = viewModel(
            key = "survey-detail:$surveyId",
            factory = remember(surveyId, dependencies.surveyDetailRepository) {
                SurveyDetailViewModelFactory(surveyId, dependencies.surveyDetailRepository)
            },
        )
        // Detail screens start their view model on the same keys, so a change in connectivity or
        // sign-in starts observing the survey if it is not observed yet.
        LaunchedEffect(dependencies.authState, dependencies.remoteOnline) {
            if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) {
                surveyDetailViewModel.start()
            }
        }
        // The survey detail screen takes collected state rather than the ViewModel.
        val surveyDetailState by surveyDetailViewModel.uiState.collectAsStateWithLifecycle()
        SurveyDetailScreen(
            state = surveyDetailState,
            onAnswerChange = surveyDetailViewModel::updateAnswer,
            onPrevious = surveyDetailViewModel::previousGroup,
            onNext = surveyDetailViewModel::nextGroup,
            onSubmit = surveyDetailViewModel::submit,
        )
    }
    composable(
        route = "bounty/list/{mode}",
        arguments = listOf(navArgument("mode") { type = NavType.StringType }),
    ) { entry ->
        val mode = MobileBountyListMode.fromValue(entry.arguments?.getString("mode"))
        // The bounty list follows the survey list pattern: the ViewModel is keyed by mode and the
        // factory is remembered per mode and repository.
        val bountyListViewModel: BountyListViewModel = viewModel(
            key = "bounty-list:${mode.value}",
            factory = remember(mode, dependencies.bountyListRepository) {
                BountyListViewModelFactory(mode, dependencies.bountyListRepository)
            },
        )
        // The ViewModel instance is also an effect key here, so start runs again if a
        // different instance is returned for this entry.
        LaunchedEffect(bountyListViewModel, dependencies.authState, dependencies.remoteOnline) {
            if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) {
                bountyListViewModel.start()
            }
        }
        BountyListScreen(
            viewModel = bountyListViewModel,
            authState = dependencies.authState,
            onLogin = onLogin,
            onRetryAuth = onRetryAuth,
            onReSignIn = onReSignIn,
            onModeChange = { next ->
                if (next != mode) {
                    // There is no popUpTo here, so every mode change pushes a new entry. Back
                    // returns to the previous mode, which still holds its own ViewModel in its own
                    // entry.
                    navController.navigate(BountyListRoute.create(next))
                }
            },
            onBountyClick = { bountyId ->
                navController.navigate(BountyDetailRoute.create(bountyId))
            },
            onRetry = bountyListViewModel::retry,
            onLoadMore = bountyListViewModel::loadMore,
        )
    }
    composable(
        route = "bounty/detail/{bountyId}",
        arguments = listOf(navArgument("bountyId") { type = NavType.StringType }),
    ) { entry ->
        val bountyId = entry.arguments?.getString("bountyId") ?: return@composable
        val bountyDetailViewModel: BountyDetailViewModel = viewModel(
            key = "bounty-detail:$bountyId",
            factory = remember(bountyId, dependencies.bountyDetailRepository) {
                BountyDetailViewModelFactory(bountyId, dependencies.bountyDetailRepository)
            },
        )
        LaunchedEffect(bountyDetailViewModel, dependencies.authState, dependencies.remoteOnline) {
            if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) {
                bountyDetailViewModel.start()
            }
        }
        // The URI handler is captured during composition because a CompositionLocal cannot be read
        // inside the click lambda that runs later.
        val uriHandler = LocalUriHandler.current
        // Submissions open an external web page built from bountyId through the URI handler, not
        // through in-app navigation. Taking the bounty goes to the ViewModel.
        BountyDetailScreen(
            viewModel = bountyDetailViewModel,
            authState = dependencies.authState,
            onLogin = onLogin,
            onRetryAuth = onRetryAuth,
            onReSignIn = onReSignIn,
            onRetry = bountyDetailViewModel::retry,
            onTake = bountyDetailViewModel::take,
            onOpenWeb = {
                uriHandler.openUri("https://portal.example/dashboard/bounty/$bountyId/submissions")
            },
        )
    }
    composable(
        route = "market/list/{mode}",
        arguments = listOf(navArgument("mode") { type = NavType.StringType }),
    ) { entry ->
        val mode = MobileMarketListMode.fromValue(entry.arguments?.getString("mode"))
        // The market list ViewModel is keyed by mode in the same way as the survey and bounty
        // lists.
        val marketListViewModel: MarketListViewModel = viewModel(
            key = "market-list:${mode.value}",
            factory = remember(mode, dependencies.marketListRepository) {
                MarketListViewModelFactory(mode, dependencies.marketListRepository)
            },
        )
        // As with the bounty list, the ViewModel instance is one of the effect keys.
        LaunchedEffect(marketListViewModel, dependencies.authState, dependencies.remoteOnline) {
            if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) {
                marketListViewModel.start()
            }
        }
        // Unlike the survey and bounty lists, the market screens also receive remoteOnline, so
        // they can show offline status themselves.
        MarketListScreen(
            viewModel = marketListViewModel,
            authState = dependencies.authState,
            remoteOnline = dependencies.remoteOnline,
            onLogin = onLogin,
            onRetryAuth = onRetryAuth,
            onReSignIn = onReSignIn,
            onModeChange = { next ->
                if (next != mode) {
                    // As with bounties, a mode change pushes a new entry without popping the
                    // current one.
                    navController.navigate(MarketListRoute.create(next))
                }
            },
            onListingClick = { listingId ->
                navController.navigate(MarketDetailRoute.create(listingId))
            },
            onRetry = marketListViewModel::retry,
            onLoadMore = marketListViewModel::loadMore,
        )
    }
    composable(
        route = "market/detail/{listingId}",
        arguments = listOf(navArgument("listingId") { type = NavType.StringType }),
    ) { entry ->
        val listingId = entry.arguments?.getString("listingId") ?: return@composable
        val marketDetailViewModel: MarketDetailViewModel = viewModel(
            key = "market-detail:$listingId",
            factory = remember(listingId, dependencies.marketDetailRepository) {
                // Besides the id and repository, the factory receives
                // dependencies.wechatPayLauncher, so the ViewModel can start payment itself.
                MarketDetailViewModelFactory(listingId, dependencies.marketDetailRepository, dependencies.wechatPayLauncher)
            },
        )
        LaunchedEffect(dependencies.authState, dependencies.remoteOnline) {
            if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) {
                marketDetailViewModel.start()
            }
        }
        // State is collected with lifecycle awareness, so collection pauses while this entry is
        // below the started state.
        val marketDetailState by marketDetailViewModel.uiState.collectAsStateWithLifecycle()
        // Only a successfully paid order leads on to its detail page.
        val purchasedOrderId = marketDetailState.purchasedOrderId?.takeIf { marketDetailState.paymentSuccess }
        // The effect restarts each time the derived id changes. For example, if purchasedOrderId
        // is "O9" but paymentSuccess is false, the value is null and nothing happens. Once
        // paymentSuccess becomes true, the value becomes "O9" and the effect navigates.
        LaunchedEffect(purchasedOrderId) {
            if (!purchasedOrderId.isNullOrBlank()) {
                // The id is cleared before navigating so the state no longer carries it, which
                // stops this effect from navigating for the same order again.
                marketDetailViewModel.consumePaymentSuccess()
                navController.navigate(MarketOrderDetailRoute.create(purchasedOrderId)) {
                    // The market detail entry is removed inclusively, so Back from the order
                    // detail goes to whatever was below the listing, such as the market list, and
                    // not back to the paid listing.
                    popUpTo("market/detail/{listingId}") { inclusive = true }
                }
            }
        }
        // Every interaction on the screen, such as the quantity, the delivery fields, the region
        // or buying, goes straight to the ViewModel.
        MarketDetailScreen(
            viewModel = marketDetailViewModel,
            authState = dependencies.authState,
            remoteOnline = dependencies.remoteOnline,
            onLogin = onLogin,
            onRetryAuth = onRetryAuth,
            onReSignIn = onReSignIn,
            onRetry = marketDetailViewModel::retry,
            onDecreaseQuantity = marketDetailViewModel::decreaseQuantity,
            onIncreaseQuantity = marketDetailViewModel::increaseQuantity,
            onReceiverNameChange = marketDetailViewModel::updateReceiverName,
            onReceiverPhoneChange = marketDetailViewModel::updateReceiverPhone,
            onAddressLine1Change = marketDetailViewModel::updateAddressLine1,
            onPostalCodeChange = marketDetailViewModel::updatePostalCode,
            onBuyerNoteChange = marketDetailViewModel::updateBuyerNote,
            onRegionSelected = marketDetailViewModel::selectRegion,
            onBuy = marketDetailViewModel::purchase,
        )
    }
    // This route has no arguments, so it uses a single fixed ViewModel key, and the factory
    // depends only on the repository.
    composable("market/orders") {
        val marketOrderListViewModel: MarketOrderListViewModel = viewModel(
            key = "market-order-list",
            factory = remember(dependencies.marketOrderListRepository) {
                MarketOrderListViewModelFactory(dependencies.marketOrderListRepository)
            },
        )
        // The order list starts, like the other lists, when the user is signed in and
        // online.
        LaunchedEffect(dependencies.authState, dependencies.remoteOnline) {
            if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) {
                marketOrderListViewModel.start()
            }
        }
        // This screen receives collected state and callbacks instead of the ViewModel, so the
        // state is collected here.
        val marketOrderListState by marketOrderListViewModel.uiState.collectAsStateWithLifecycle()
        MarketOrderListScreen(
            state = marketOrderListState,
            authState = dependencies.authState,
            remoteOnline = dependencies.remoteOnline,
            onBack = { navController.popBackStack() },
            onLogin = onLogin,
            onRetryAuth = onRetryAuth,
            onReSignIn = onReSignIn,
            onOrderClick = { order ->
                navController.navigate(MarketOrderDetailRoute.create(order.id))
            },
            onLoadMore = marketOrderListViewModel::loadMore,
            onRetry = marketOrderListViewModel::retry,
        )
    }
    // Order detail can be reached from the order list or, after payment, from a listing whose
    // entry has already been popped.
    composable(
        route = "market/orders/{orderId}",
        arguments = listOf(navArgument("orderId") { type = NavType.StringType }),
    ) { entry ->
        val orderId = entry.arguments?.getString("orderId") ?: return@composable
        val marketOrderDetailViewModel: MarketOrderDetailViewModel = viewModel(
            key = "market-order-detail:$orderId",
            factory = remember(orderId, dependencies.marketOrderDetailRepository) {
                // This factory comes from a function on the ViewModel's companion and not from a
                // separate factory class. It is remembered per orderId and repository.
                MarketOrderDetailViewModel.factory(
                    orderId = orderId,
                    repository = dependencies.marketOrderDetailRepository,
                )
            },
        )
        LaunchedEffect(dependencies.authState, dependencies.remoteOnline) {
            if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) {
                marketOrderDetailViewModel.start()
            }
        }
        // State is collected here for the same reason as on the order list.
        val marketOrderDetailState by marketOrderDetailViewModel.uiState.collectAsStateWithLifecycle()
        MarketOrderDetailScreen(
            state = marketOrderDetailState,
            authState = dependencies.authState,
            remoteOnline = dependencies.remoteOnline,
            onLogin = onLogin,
            onRetryAuth = onRetryAuth,
            onReSignIn = onReSignIn,
            onBack = { navController.popBackStack() },
            onListingClick = { listingId ->
                navController.navigate(MarketDetailRoute.create(listingId))
            },
            onRetry = marketOrderDetailViewModel::retry,
        )
    }
}
