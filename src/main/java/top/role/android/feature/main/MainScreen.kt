/*
 * Hosts the signed-in or guest app shell: a Scaffold whose top and bottom bars sit around
 * MainNavGraph, with the NavController owned here and shared by the bars, the graph and
 * notification routing. Every recomposition reads the current back stack entry, turns its route
 * (and, for the space list, its mode argument) into a shell state, and then narrows the adoption
 * flag using auth state and a live count of guest-room notes. The many repositories and session
 * values are bundled once into MainNavigationDependencies, which is rebuilt only when one of its
 * inputs changes. Display preferences and auth actions pass straight through as values and
 * callbacks, so changes flow back up to the caller.
 */
package top.role.android.feature.main

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import top.role.android.core.asset.AssetUploadService
import top.role.android.core.auth.AuthState
import top.role.android.core.data.image.ImageRepository
import top.role.android.core.data.note.NoteImageService
import top.role.android.core.data.note.ai.NoteAiRemoteDataSource
import top.role.android.core.data.note.sync.NoteLifecycleOperationService
import top.role.android.core.database.note.repository.LocalNoteRepository
import top.role.android.core.model.space.SpaceListMode
import top.role.android.core.notification.NotificationPayload
import top.role.android.core.payment.WechatPayLauncher
import top.role.android.core.preferences.AppAppearance
import top.role.android.core.preferences.DocReadingPreset
import top.role.android.core.preferences.WeekStart
import top.role.android.feature.account.AccountRepository
import top.role.android.feature.account.password.AccountPasswordRepository
import top.role.android.feature.banner.BannerRepository
import top.role.android.feature.bounty.BountyListRepository
import top.role.android.feature.bounty.detail.BountyDetailRepository
import top.role.android.feature.browse.pdf.PdfDocumentLoader
import top.role.android.feature.chat.conversation.ChatConversationRepository
import top.role.android.feature.chat.conversation.ChatImagePreviewRepository
import top.role.android.feature.chat.conversationlist.ChatConversationListRepository
import top.role.android.feature.chat.friends.ChatFriendsRepository
import top.role.android.feature.chat.group.ChatGroupRepository
import top.role.android.feature.content.picker.ContentPickerRepository
import top.role.android.feature.credit.CreditsRepository
import top.role.android.feature.discover.DiscoverRepository
import top.role.android.feature.discover.content.ContentListRepository
import top.role.android.feature.discover.space.SpaceListRepository
import top.role.android.feature.discover.topic.TopicListRepository
import top.role.android.feature.engage.EngageRepository
import top.role.android.feature.entity.EntityDetailRepository
import top.role.android.feature.entity.service.EntityServiceRepository
import top.role.android.feature.main.navigation.ContentEngagementDependencies
import top.role.android.feature.main.navigation.MainNavGraph
import top.role.android.feature.main.navigation.MainNavigationDependencies
import top.role.android.feature.main.navigation.NotificationNavigation
import top.role.android.feature.market.MarketListRepository
import top.role.android.feature.market.detail.MarketDetailRepository
import top.role.android.feature.market.order.MarketOrderListRepository
import top.role.android.feature.market.order.detail.MarketOrderDetailRepository
import top.role.android.feature.membership.MembershipRepository
import top.role.android.feature.reading.DocDetailRepository
import top.role.android.feature.slide.SlideDetailRepository
import top.role.android.feature.survey.SurveyListRepository
import top.role.android.feature.survey.detail.SurveyDetailRepository
import top.role.android.feature.topic.TopicDetailRepository
import top.role.android.ui.window.ImmersiveReadingState
import top.role.android.ui.window.LocalImmersiveReadingState

/**
 * Stateless toward its caller apart from the NavController, immersive state and adoption count it
 * remembers itself. All preference changes and auth actions are reported through the callbacks
 * rather than applied here.
 */
@Composable
fun MainScreen(
    activeLocalRoomId: String,
    authState: AuthState,
    remoteOnline: Boolean,
    pendingNotification: NotificationPayload?,
    onNotificationConsumed: (String) -> Unit,
    guestRoomId: String?,
    localNoteRepository: LocalNoteRepository,
    noteLifecycleOperationService: NoteLifecycleOperationService,
    noteAiRemoteDataSource: NoteAiRemoteDataSource,
    noteImageService: NoteImageService,
    imageRepository: ImageRepository,
    discoverRepository: DiscoverRepository,
    spaceListRepository: SpaceListRepository,
    topicListRepository: TopicListRepository,
    contentListRepository: ContentListRepository,
    entityDetailRepository: EntityDetailRepository,
    topicDetailRepository: TopicDetailRepository,
    docDetailRepository: DocDetailRepository,
    slideDetailRepository: SlideDetailRepository,
    contentEngagementDependencies: ContentEngagementDependencies,
    chatConversationListRepository: ChatConversationListRepository,
    chatConversationRepository: ChatConversationRepository,
    chatImagePreviewRepository: ChatImagePreviewRepository,
    chatFriendsRepository: ChatFriendsRepository,
    chatGroupRepository: ChatGroupRepository,
    engageRepository: EngageRepository,
    surveyListRepository: SurveyListRepository,
    surveyDetailRepository: SurveyDetailRepository,
    bountyListRepository: BountyListRepository,
    bountyDetailRepository: BountyDetailRepository,
    marketListRepository: MarketListRepository,
    marketDetailRepository: MarketDetailRepository,
    marketOrderListRepository: MarketOrderListRepository,
    marketOrderDetailRepository: MarketOrderDetailRepository,
    membershipRepository: MembershipRepository,
    wechatPayLauncher: WechatPayLauncher,
    accountRepository: AccountRepository,
    accountPasswordRepository: AccountPasswordRepository,
    creditsRepository: CreditsRepository,
    bannerRepository: BannerRepository,
    entityServiceRepository: EntityServiceRepository,
    contentPickerRepository: ContentPickerRepository,
    assetUploadService: AssetUploadService,
    pdfDocumentLoader: PdfDocumentLoader,
    appearance: AppAppearance,
    weekStart: WeekStart,
    docReadingPreset: DocReadingPreset,
    onAppearanceChange: (AppAppearance) -> Unit,
    onWeekStartChange: (WeekStart) -> Unit,
    onDocReadingPresetChange: (DocReadingPreset) -> Unit,
    onRestoreAuth: suspend () -> Boolean,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit,
    onSignOut: () -> Unit,
) {
    // One controller for the whole shell. The top bar, bottom bar, MainNavGraph and
    // NotificationNavigation all receive this same instance, so a navigate or popBackStack from
    // any of them moves the same back stack.
    val navController = rememberNavController()
    // Created once per composition of MainScreen and shared below through
    // LocalImmersiveReadingState. Screens inside the graph can reach it there, and the bar lambdas
    // read its isActive flag to hide both bars.
    val immersiveReadingState = remember { ImmersiveReadingState() }
    // Reading this as state makes MainScreen recompose on every navigation, which is how the shell
    // state and graphReady stay in step with the visible destination. It is null until the graph
    // has produced its first entry.
    val currentEntry by navController.currentBackStackEntryAsState()
    // Both this and the route are null before the first entry exists; the shell resolver is then
    // called with a null route.
    val currentDestination = currentEntry?.destination
    // This is the route pattern as registered, with placeholders such as {mode} left in, not the
    // concrete path that was navigated to.
    val currentRoute = currentDestination?.route
    // The string compared here must match the pattern registered in MainNavGraph exactly. For
    // example, on the spaces list opened with mode set to some value, the raw argument is handed
    // to SpaceListMode.fromValue; on any other route the mode is null.
    val activeListMode =
        if (currentRoute == "discover/spaces/{mode}") {
            // The argument may be missing, so fromValue can receive null.
            SpaceListMode.fromValue(currentEntry?.arguments?.getString("mode"))
        } else {
            // Passing null tells the resolver no list mode is in effect for the current
            // destination.
            null
        }
    // Number of notes in the guest room that can be adopted into the signed-in account.
    var adoptionPendingCount by remember { mutableIntStateOf(0) }
    // Keyed on guestRoomId, so the collection is cancelled and restarted whenever the guest room
    // changes.
    LaunchedEffect(guestRoomId) {
        // With no guest room no collection is started, and the count is reset to zero.
        val roomId = guestRoomId ?: run {
            adoptionPendingCount = 0
            return@LaunchedEffect
        }
        // Each emission overwrites the count, which recomposes the shell. The same number feeds
        // both the adoption gate below and the top bar badge.
        localNoteRepository.observeCountByRoom(roomId).collect { adoptionPendingCount = it }
    }
    // The resolver decides from the route alone; the copy then keeps showAdoption true only when
    // the user is signed in and at least one guest note exists. Example: the resolver allows it,
    // the user is signed in and the count is 3, so it stays shown. With a count of 0, or while
    // signed out, it is hidden on the same screen.
    val shellState =
        resolveMainShellState(currentRoute, activeListMode).let { state ->
            state.copy(
                showAdoption =
                    state.showAdoption &&
                        authState is AuthState.SignedIn &&
                        adoptionPendingCount > 0
            )
        }
    // The keys are compared between compositions, and a change in any of them (for example
    // authState or remoteOnline switching) builds a new dependencies object for the graph.
    // pdfDocumentLoader and the preference values are not keys, because they bypass this object
    // and go to MainNavGraph directly.
    val mainNavigationDependencies =
        remember(
            activeLocalRoomId,
            authState,
            remoteOnline,
            guestRoomId,
            localNoteRepository,
            noteLifecycleOperationService,
            noteAiRemoteDataSource,
            noteImageService,
            imageRepository,
            discoverRepository,
            spaceListRepository,
            topicListRepository,
            contentListRepository,
            entityDetailRepository,
            topicDetailRepository,
            docDetailRepository,
            contentEngagementDependencies,
            slideDetailRepository,
            chatConversationListRepository,
            chatConversationRepository,
            chatImagePreviewRepository,
            chatFriendsRepository,
            chatGroupRepository,
            engageRepository,
            surveyListRepository,
            surveyDetailRepository,
            bountyListRepository,
            bountyDetailRepository,
            marketListRepository,
            marketDetailRepository,
            membershipRepository,
            wechatPayLauncher,
            marketOrderListRepository,
            marketOrderDetailRepository,
            accountRepository,
            accountPasswordRepository,
            creditsRepository,
            bannerRepository,
            entityServiceRepository,
            contentPickerRepository,
            assetUploadService,
        ) {
            // Every field is taken from a key above. A new constructor argument needs a matching
            // key too, or the object would go on holding the old value after that argument
            // changes.
            MainNavigationDependencies(
                activeLocalRoomId = activeLocalRoomId,
                authState = authState,
                remoteOnline = remoteOnline,
                guestRoomId = guestRoomId,
                localNoteRepository = localNoteRepository,
                noteLifecycleOperationService = noteLifecycleOperationService,
                noteAiRemoteDataSource = noteAiRemoteDataSource,
                noteImageService = noteImageService,
                imageRepository = imageRepository,
                discoverRepository = discoverRepository,
                spaceListRepository = spaceListRepository,
                topicListRepository = topicListRepository,
                contentListRepository = contentListRepository,
                entityDetailRepository = entityDetailRepository,
                topicDetailRepository = topicDetailRepository,
                docDetailRepository = docDetailRepository,
                contentEngagement = contentEngagementDependencies,
                slideDetailRepository = slideDetailRepository,
                chatConversationListRepository = chatConversationListRepository,
                chatConversationRepository = chatConversationRepository,
                chatImagePreviewRepository = chatImagePreviewRepository,
                chatFriendsRepository = chatFriendsRepository,
                chatGroupRepository = chatGroupRepository,
                engageRepository = engageRepository,
                surveyListRepository = surveyListRepository,
                surveyDetailRepository = surveyDetailRepository,
                bountyListRepository = bountyListRepository,
                bountyDetailRepository = bountyDetailRepository,
                marketListRepository = marketListRepository,
                marketDetailRepository = marketDetailRepository,
                membershipRepository = membershipRepository,
                wechatPayLauncher = wechatPayLauncher,
                marketOrderListRepository = marketOrderListRepository,
                marketOrderDetailRepository = marketOrderDetailRepository,
                accountRepository = accountRepository,
                accountPasswordRepository = accountPasswordRepository,
                creditsRepository = creditsRepository,
                bannerRepository = bannerRepository,
                entityServiceRepository = entityServiceRepository,
                contentPickerRepository = contentPickerRepository,
                assetUploadService = assetUploadService,
            )
        }
    // The provider wraps the whole Scaffold so both bar slots and every graph destination read the
    // same instance.
    CompositionLocalProvider(LocalImmersiveReadingState provides immersiveReadingState) {
        // Zero content insets mean innerPadding carries only the space taken by the top and bottom
        // bars. System bar insets are then left to each screen.
        Scaffold(
            topBar = {
                if (shellState.showTopBar && !immersiveReadingState.isActive) {
                    // Every action here drives the shared controller. The launchSingleTop options
                    // stop a repeated tap from stacking a second copy of a destination that is
                    // already on top. The pending count is passed separately from shellState for
                    // display.
                    MainTopBar(
                        state = shellState,
                        onBack = { navController.popBackStack() },
                        onLibrary = { navController.navigate("note/library") { launchSingleTop = true } },
                        onAccount = { navController.navigate("account") { launchSingleTop = true } },
                        onFriends = { navController.navigate("chat/friends") { launchSingleTop = true } },
                        onAddFriend = { navController.navigate("chat/friend-lookup") { launchSingleTop = true } },
                        onCreateGroup = { navController.navigate("chat/group-create") { launchSingleTop = true } },
                        onMarketOrders = { navController.navigate("market/orders") { launchSingleTop = true } },
                        onSettings = { navController.navigate("settings") { launchSingleTop = true } },
                        onAdoption = { navController.navigate("note/adoption") { launchSingleTop = true } },
                        adoptionCount = adoptionPendingCount,
                    )
                }
            },
            bottomBar = {
                if (shellState.showBottomBar && !immersiveReadingState.isActive) {
                    // Gets the controller itself rather than callbacks, so tab switching is
                    // handled inside the bar. It also receives the current route.
                    MainBottomBar(
                        navController = navController,
                        currentRoute = currentRoute,
                    )
                }
            },
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
        ) { innerPadding ->
            MainNavGraph(
                navController = navController,
                modifier = Modifier.padding(innerPadding),
                dependencies = mainNavigationDependencies,
                pdfDocumentLoader = pdfDocumentLoader,
                appearance = appearance,
                weekStart = weekStart,
                docReadingPreset = docReadingPreset,
                onAppearanceChange = onAppearanceChange,
                onWeekStartChange = onWeekStartChange,
                onDocReadingPresetChange = onDocReadingPresetChange,
                onLogin = onLogin,
                onRetryAuth = onRetryAuth,
                onRestoreAuth = onRestoreAuth,
                onReSignIn = onReSignIn,
                onSignOut = onSignOut,
            )
            // Composed after the graph inside the content slot, so it runs in the same
            // recompositions. graphReady becomes true only once the back stack has an entry,
            // letting it hold off a pending payload until MainNavGraph has set up its graph.
            // onConsumed reports a string back to the caller so the payload can be cleared.
            NotificationNavigation(
                navController = navController,
                pendingNotification = pendingNotification,
                authState = authState,
                remoteOnline = remoteOnline,
                navigationReady = currentEntry != null,
                onConsumed = onNotificationConsumed,
            )
        }
    }
}
