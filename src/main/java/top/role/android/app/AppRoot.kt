/*
 * Builds the app's top-level screen. It ties the remote sign-in state to the one active local room
 * and runs note and note-image sync in the background while that room belongs to the signed-in
 * user. Coming back online, returning to the foreground and manual retries all go through
 * restoreAuthAndRequestSync, which bumps a shared version counter. The two sync loops watch that
 * counter alongside their own change streams. The screen shows a spinner until a local room
 * exists, then either the sign-in flow or MainScreen keyed by room id.
 */
package top.role.android.app

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import top.role.android.app.navigation.InAppBrowserRoute
import top.role.android.core.auth.AuthState
import top.role.android.core.database.note.entity.LocalNoteImageEntity
import top.role.android.core.notification.NotificationInbox
import top.role.android.core.notification.installation.InstallationCoordinator
import top.role.android.core.notification.installation.InstallationLifecycle
import top.role.android.feature.auth.SignInScreen
import top.role.android.feature.auth.SignInViewModel
import top.role.android.feature.auth.SignInViewModelFactory
import top.role.android.feature.main.MainScreen
import top.role.android.feature.main.navigation.ContentEngagementDependencies
import top.role.android.feature.main.navigation.inAppBrowserNavGraph

/**
 * App 层状态编排入口，只负责连接远端会话和单份本地空间。
 */
@Composable
fun AppRoot(
    appContainer: AppContainer,
    appPreferencesViewModel: AppPreferencesViewModel,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Scoped to the current ViewModelStoreOwner, so recomposition reuses one instance and its
    // session state survives configuration changes.
    val appSessionViewModel: AppSessionViewModel =
        viewModel(
            factory =
                AppSessionViewModelFactory(
                    context = context.applicationContext,
                    sessionStorage = appContainer.sessionStorage,
                    convexClient = appContainer.convexClient,
                    authRepository = appContainer.authRepository,
                    localRoomRepository = appContainer.localRoomRepository,
                ),
        )
    val authState by appSessionViewModel.authState.collectAsStateWithLifecycle()
    val activeLocalRoom by appSessionViewModel.activeLocalRoom.collectAsStateWithLifecycle()
    val pendingNotification by NotificationInbox.pending.collectAsStateWithLifecycle()
    // Saveable, so an open sign-in screen stays open after process recreation; it is cleared when
    // sign-in succeeds, when the user continues without signing in, or from MainScreen callbacks.
    var showRemoteSignIn by rememberSaveable { mutableStateOf(false) }
    val appearance by appPreferencesViewModel.appearance.collectAsStateWithLifecycle()
    val weekStart by appPreferencesViewModel.weekStart.collectAsStateWithLifecycle()
    val docReadingPreset by appPreferencesViewModel.docReadingPreset.collectAsStateWithLifecycle()
    val hasAcceptedAuthAgreement by appPreferencesViewModel.hasAcceptedAuthAgreement.collectAsStateWithLifecycle()
    // Starts as offline until the monitor emits, so no restore or sync is attempted before
    // connectivity is actually known.
    val isOnline by appContainer.networkMonitor.isOnline.collectAsStateWithLifecycle(initialValue = false)
    // Long-running coroutines and observers read isOnline through this holder as { currentIsOnline
    // }, so they see the latest connectivity instead of the value captured when they started.
    val currentIsOnline by rememberUpdatedState(isOnline)
    // Only a confirmed sign-in binds the installation and every signed-out or blocked state
    // unbinds it; Loading and NeedVerify keep the current binding, so a transient check does not
    // unbind and rebind.
    val installationBinding =
        when (authState) {
            is AuthState.SignedIn -> InstallationCoordinator.Binding.BIND
            AuthState.Loading,
            is AuthState.NeedVerify,
            -> InstallationCoordinator.Binding.KEEP
            AuthState.SignedOut,
            is AuthState.RequireLogin,
            is AuthState.AccountUnavailable,
            -> InstallationCoordinator.Binding.UNBIND
        }
    // remoteUserId is non-null only for SignedIn, matching the BIND case above.
    InstallationLifecycle(
        coordinator = appContainer.installationCoordinator,
        isOnline = isOnline,
        binding = installationBinding,
        remoteUserId = (authState as? AuthState.SignedIn)?.userId,
    )
    // Shared sync-request counter that only grows. The image loop collects it directly, so its
    // current value triggers one run at start. The note loop drops that first value.
    val noteSyncVersionState = remember {
        MutableStateFlow(0L)
    }
    // Keyed on isOnline, so the effect restarts on every connectivity change and does its work
    // only on the transitions to online.
    LaunchedEffect(isOnline) {
        // 从离线到在线时补偿恢复登录态并请求一次笔记同步。
        if (!isOnline) return@LaunchedEffect
        restoreAuthAndRequestSync(appSessionViewModel, noteSyncVersionState, { currentIsOnline })
    }

    // 每次回到前台时重新校验登录态并请求同步。
    val lifecycleOwner = LocalLifecycleOwner.current
    // When the observer is added to an already started lifecycle, it is caught up to the current
    // state and receives ON_START, so this also runs once on first composition.
    DisposableEffect(lifecycleOwner, appSessionViewModel) {
        val observer =
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) {
                    // The observer callback is not a coroutine, so the suspend restore is launched
                    // in the composition's scope, which is cancelled when AppRoot leaves
                    // composition.
                    coroutineScope.launch {
                        restoreAuthAndRequestSync(appSessionViewModel, noteSyncVersionState, { currentIsOnline })
                    }
                }
            }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // 登录态变为已登录后，自动关闭登录页并回到主导航。
    LaunchedEffect(authState) {
        // Checks showRemoteSignIn so that signing in elsewhere does not touch the flag when the
        // sign-in screen is not shown.
        if (showRemoteSignIn && authState is AuthState.SignedIn) {
            showRemoteSignIn = false
        }
    }

    // Copied into a local so the smart cast to non-null holds for the rest of the function.
    val resolvedLocalRoom = activeLocalRoom
    if (resolvedLocalRoom == null) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
        // Returning early skips every effect below, so no sync starts until a local room exists.
        return
    }
    // Loaded once per composition, so the guest room id stays fixed even after switching rooms;
    // MainScreen receives null until the lookup finishes.
    val initialGuestLocalRoomId = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        initialGuestLocalRoomId.value = appContainer.localRoomRepository.getOrCreateGuestRoom().localRoomId
    }
    val signedInUserId = (authState as? AuthState.SignedIn)?.userId
    val activeRoomId = resolvedLocalRoom.localRoomId
    val activeRemoteUserId = resolvedLocalRoom.remoteUserId
    // Example: a guest room has remoteUserId null, so this is false. A room owned by user A while
    // B is signed in is also false. Only the owner's room synced while online passes.
    val canSyncNotes = isOnline && activeRemoteUserId != null && activeRemoteUserId == signedInUserId

    // Any change in room, owner, signed-in user or eligibility cancels the running collection and
    // restarts it, so uploads never continue under stale ids.
    LaunchedEffect(activeRoomId, activeRemoteUserId, signedInUserId, canSyncNotes) {
        if (!canSyncNotes) return@LaunchedEffect
        val userId = activeRemoteUserId ?: return@LaunchedEffect
        val noteImageService = appContainer.noteImageService
        // Runs before the merged stream so that uploads left mid-flight by an earlier run are
        // recovered first.
        noteImageService.recoverInterruptedUploads(activeRoomId)
        // 待上传图片变化或收到同步请求时处理图片上传。
        merge(
            appContainer.localNoteImageRepository
                .observePendingImagesByRoom(activeRoomId)
                .map { images -> images.map { Triple(it.localImageId, it.uploadState, it.updatedAt) } }
                .distinctUntilChanged()
                .filter { pendingUploadIds -> pendingUploadIds.isNotEmpty() }
                .debounce(500.milliseconds)
                .map { false },
            noteSyncVersionState.map { true },
        ).collect { retryFailed ->
            try {
                // Conditions are checked again for each event, because session, room or auth may
                // have changed since the effect started. A failed check skips only this event; the
                // collection keeps running.
                if (!canProcessImages(appContainer, appSessionViewModel, userId, activeRoomId, { currentIsOnline })) {
                    Log.d("NoteImageSync", "Image processing skipped")
                    return@collect
                }
                Log.d("NoteImageSync", "Processing room: $activeRoomId")
                // Pending-list changes pass retryFailed false and sync requests pass true, so only
                // explicit requests retry failed uploads. The same eligibility check goes to the
                // service as a lambda.
                noteImageService.uploadPendingByRoom(
                    activeRoomId,
                    retryFailed,
                    {
                        canProcessImages(
                            container = appContainer,
                            appSessionViewModel = appSessionViewModel,
                            activeUserId = userId,
                            activeRoomId = activeRoomId,
                            isOnline = { currentIsOnline },
                        )
                    },
                )
            } catch (exception: CancellationException) {
                // Rethrown so that restarting or leaving the effect cancels the collection. Other
                // exceptions are only logged inside collect, so one failed batch does not end the
                // stream.
                throw exception
            } catch (exception: Exception) {
                Log.e("NoteImageSync", "Image processing failed", exception)
            }
        }
    }

    // Runs in parallel with the image loop under the same keys and the same restart rules.
    LaunchedEffect(activeRoomId, activeRemoteUserId, signedInUserId, canSyncNotes) {
        if (!canSyncNotes) return@LaunchedEffect
        val userId = activeRemoteUserId ?: return@LaunchedEffect
        val noteRepository = appContainer.localNoteRepository
        // Local edits are debounced 1.5 s, so a burst of revisions causes one sync. drop(1) skips
        // the counter value current at collection start, e.g. value 4 is ignored and the bump to 5
        // triggers a sync.
        merge(
            noteRepository
                .observeLocalRevisions(localRoomId = activeRoomId)
                .debounce(1500.milliseconds)
                .map { Unit },
            noteSyncVersionState.drop(1).map { Unit },
        ).collect {
            try {
                // First gate, checked before the suspending session read: the room, its owner, the
                // signed-in user and connectivity must all still match this effect's keys.
                val currentRoom = appSessionViewModel.activeLocalRoom.value
                val currentAuthState = appSessionViewModel.authState.value
                if (
                    currentRoom?.localRoomId != activeRoomId ||
                    currentRoom?.remoteUserId != userId ||
                    (currentAuthState as? AuthState.SignedIn)?.userId != userId ||
                    !currentIsOnline
                ) {
                    return@collect
                }
                // A missing session or a session for another user ends this event without syncing.
                val session = appContainer.sessionStorage.session.first() ?: return@collect
                if (session.userId != userId) return@collect
                // Room and auth are read again after the suspend above, because either may have
                // changed while the session was being read.
                val revalidatedRoom = appSessionViewModel.activeLocalRoom.value ?: return@collect
                if (revalidatedRoom.localRoomId != activeRoomId) return@collect
                val revalidatedAuthState = appSessionViewModel.authState.value
                if (
                    (revalidatedAuthState as? AuthState.SignedIn)?.userId != userId ||
                    !currentIsOnline
                ) {
                    return@collect
                }
                // Only reached when every check passed on this event; the next revision or sync
                // request starts the next attempt.
                appContainer.noteSyncEngine.syncRoom(
                    localRoomId = activeRoomId,
                    localOwnerUserId = userId,
                )
                Log.d("NoteSync", "Room sync completed: $activeRoomId")
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                Log.e("NoteSync", "Room sync failed", exception)
            }
        }
    }

    // The sign-in flow replaces MainScreen only in the UI; the sync effects above were already
    // composed and keep running.
    if (showRemoteSignIn) {
        SignedOutContent(
            appContainer = appContainer,
            hasAcceptedAuthAgreement = hasAcceptedAuthAgreement,
            onAcceptAuthAgreement = appPreferencesViewModel::acceptAuthAgreement,
            onContinueToDay = { showRemoteSignIn = false },
        )
        return
    }

    // Keyed by room id, so switching rooms throws away MainScreen's remembered state instead of
    // carrying it into the other room.
    key(activeRoomId) {
        MainScreen(
            activeLocalRoomId = resolvedLocalRoom.localRoomId,
            authState = authState,
            remoteOnline = isOnline,
            pendingNotification = pendingNotification,
            onNotificationConsumed = NotificationInbox::consume,
            guestRoomId = initialGuestLocalRoomId.value,
            localNoteRepository = appContainer.localNoteRepository,
            noteLifecycleOperationService = appContainer.noteLifecycleOperationService,
            noteAiRemoteDataSource = appContainer.noteAiRemoteDataSource,
            noteImageService = appContainer.noteImageService,
            imageRepository = appContainer.imageRepository,
            discoverRepository = appContainer.discoverRepository,
            spaceListRepository = appContainer.spaceListRepository,
            topicListRepository = appContainer.topicListRepository,
            contentListRepository = appContainer.contentListRepository,
            entityDetailRepository = appContainer.entityDetailRepository,
            topicDetailRepository = appContainer.topicDetailRepository,
            docDetailRepository = appContainer.docDetailRepository,
            slideDetailRepository = appContainer.slideDetailRepository,
            contentEngagementDependencies = ContentEngagementDependencies(
                interactionRepository = appContainer.contentInteractionRepository,
                reportRepository = appContainer.contentReportRepository,
                blockRepository = appContainer.contentBlockRepository,
                rewardRepository = appContainer.contentRewardRepository,
                commentRepository = appContainer.contentCommentRepository,
            ),
            chatConversationListRepository = appContainer.chatConversationListRepository,
            chatConversationRepository = appContainer.chatConversationRepository,
            chatImagePreviewRepository = appContainer.chatImagePreviewRepository,
            chatFriendsRepository = appContainer.chatFriendsRepository,
            chatGroupRepository = appContainer.chatGroupRepository,
            engageRepository = appContainer.engageRepository,
            surveyListRepository = appContainer.surveyListRepository,
            surveyDetailRepository = appContainer.surveyDetailRepository,
            bountyListRepository = appContainer.bountyListRepository,
            bountyDetailRepository = appContainer.bountyDetailRepository,
            marketListRepository = appContainer.marketListRepository,
            marketDetailRepository = appContainer.marketDetailRepository,
            marketOrderListRepository = appContainer.marketOrderListRepository,
            marketOrderDetailRepository = appContainer.marketOrderDetailRepository,
            membershipRepository = appContainer.membershipRepository,
            wechatPayLauncher = appContainer.wechatPayLauncher,
            accountRepository = appContainer.accountRepository,
            accountPasswordRepository = appContainer.accountPasswordRepository,
            creditsRepository = appContainer.creditsRepository,
            bannerRepository = appContainer.bannerRepository,
            entityServiceRepository = appContainer.entityServiceRepository,
            contentPickerRepository = appContainer.contentPickerRepository,
            assetUploadService = appContainer.assetUploadService,
            pdfDocumentLoader = appContainer.pdfDocumentLoader,
            appearance = appearance,
            weekStart = weekStart,
            docReadingPreset = docReadingPreset,
            onAppearanceChange = appPreferencesViewModel::setAppearance,
            onWeekStartChange = appPreferencesViewModel::setWeekStart,
            onDocReadingPresetChange = appPreferencesViewModel::setDocReadingPreset,
            onRestoreAuth = {
                restoreAuthAndRequestSync(appSessionViewModel, noteSyncVersionState, { currentIsOnline })
            },
            onLogin = { showRemoteSignIn = true },
            onRetryAuth = {
                coroutineScope.launch {
                    // This retry is launched in the composition scope, so it does not block the
                    // caller and is cancelled with AppRoot.
                    restoreAuthAndRequestSync(appSessionViewModel, noteSyncVersionState, { currentIsOnline })
                }
            },
            onReSignIn = {
                appSessionViewModel.signOut { showRemoteSignIn = true }
            },
            onSignOut = {
                appSessionViewModel.signOut()
            },
        )
    }
}

/**
 * Returns true only when online and checkSessionOnForeground yields a signed-in user id, in which
 * case the sync counter is bumped by one. Going offline, having no user or any non-cancellation
 * failure returns false without a bump.
 */
internal suspend fun restoreAuthAndRequestSync(
    appSessionViewModel: AppSessionViewModel,
    syncRequestVersion: MutableStateFlow<Long>,
    isOnline: () -> Boolean,
): Boolean {
    if (!isOnline()) return false
    return try {
        val signedInUserId = appSessionViewModel.checkSessionOnForeground()
        if (signedInUserId != null) {
            // Compare-and-set loop: if another caller changed the value between the read and the
            // write, it reads again. Each successful call therefore adds exactly one, e.g. two
            // concurrent calls from 3 reach 5, and each new value is emitted by the StateFlow.
            while (true) {
                val currentVersion = syncRequestVersion.value
                if (syncRequestVersion.compareAndSet(currentVersion, currentVersion + 1L)) break
            }
            true
        } else {
            false
        }
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        Log.e("AppSession", "Session recovery failed", exception)
        false
    }
}

/**
 * Checks whether uploads may proceed for this user and room. The session is read first, then the
 * room and auth snapshots.
 */
private suspend fun canProcessImages(
    container: AppContainer,
    appSessionViewModel: AppSessionViewModel,
    activeUserId: String,
    activeRoomId: String,
    isOnline: () -> Boolean,
): Boolean {
    val session = container.sessionStorage.session.first()
    val currentRoom = appSessionViewModel.activeLocalRoom.value
    val currentAuthState = appSessionViewModel.authState.value
    // All checks are computed eagerly in a list and every one must be true. Example: an online
    // user whose session is expired fails on isExpired, so nothing uploads.
    val checks = listOf(
        isOnline(),
        session != null,
        session?.isExpired()?.not() == true,
        session?.userId == activeUserId,
        currentRoom?.localRoomId == activeRoomId,
        currentRoom?.remoteUserId == activeUserId,
        (currentAuthState as? AuthState.SignedIn)?.userId == activeUserId,
    )
    return checks.all { it }
}

@Composable
private fun SignedOutContent(
    appContainer: AppContainer,
    hasAcceptedAuthAgreement: Boolean,
    onAcceptAuthAgreement: () -> Unit,
    onContinueToDay: () -> Unit,
) {
    // The sign-in ViewModel keeps its own state apart from the session ViewModel; after sign-in,
    // AppRoot learns of it through authState.
    val viewModel: SignInViewModel =
        viewModel(
            factory =
                SignInViewModelFactory(
                    authRepository = appContainer.authRepository,
                    sessionStorage = appContainer.sessionStorage,
                ),
        )
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Separate from MainScreen's navigation, so the sign-in flow has its own back stack that
    // starts at sign_in.
    val navigationController = rememberNavController()

    NavHost(
        navController = navigationController,
        startDestination = "sign_in",
    ) {
        // The agreement flag comes from app preferences, so accepting it is stored outside this
        // screen's ViewModel.
        composable("sign_in") {
            SignInScreen(
                uiState = uiState,
                hasAcceptedAgreement = hasAcceptedAuthAgreement,
                onAgreementAccepted = onAcceptAuthAgreement,
                onOpenTermsOfService = {
                    navigationController.navigate(
                        InAppBrowserRoute.create(
                            title = "用户协议",
                            url = TERM_URL,
                        ),
                    )
                },
                onOpenPrivacyPolicy = {
                    navigationController.navigate(
                        InAppBrowserRoute.create(
                            title = "隐私政策",
                            url = PRIVACY_URL,
                        ),
                    )
                },
                onPhoneChange = viewModel::updatePhone,
                onCodeChange = viewModel::updateCode,
                onPasswordChange = viewModel::updatePassword,
                onSendOtp = viewModel::sendOtp,
                onVerifyAndSignIn = viewModel::verifyAndSignIn,
                onBackToPhone = viewModel::backToPhone,
                onSignInWithPassword = viewModel::signInWithPassword,
                onContinueToDay = onContinueToDay,
            )
        }

        // Adds the in-app browser destinations that the terms and privacy links navigate to.
        inAppBrowserNavGraph(navigationController)
    }
}

/**
 * Shown in the in-app browser from the sign-in screen under the titles given above.
 */
private const val TERM_URL = "https://app.example/home/term"
private const val PRIVACY_URL = "https://app.example/home/privacy"
