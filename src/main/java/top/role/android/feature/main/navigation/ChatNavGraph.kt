/*
 * Registers the chat section's destinations in a Navigation Compose graph: the conversation list,
 * a single conversation, friends, friend lookup, group creation and group settings. Each
 * destination remembers a ViewModel factory built from repositories in MainNavigationDependencies
 * and obtains its ViewModel under a key. It then collects that ViewModel's uiState with lifecycle
 * awareness and hands the state and callbacks to a screen composable. Moves between destinations
 * go through navController, using routes built by ChatConversationRoute.create and
 * ChatGroupSettingsRoute.create from conversation ids. The three auth callbacks are passed through
 * unchanged to the screens that show sign-in status.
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
import top.role.android.app.navigation.ChatConversationRoute
import top.role.android.app.navigation.ChatGroupSettingsRoute
import top.role.android.app.navigation.MainDestination
import top.role.android.core.auth.AuthState
import top.role.android.feature.chat.ChatScreen
import top.role.android.feature.chat.conversation.ChatConversationScreen
import top.role.android.feature.chat.conversation.ChatConversationViewModel
import top.role.android.feature.chat.conversation.ChatConversationViewModelFactory
import top.role.android.feature.chat.conversationlist.ChatConversationListViewModel
import top.role.android.feature.chat.conversationlist.ChatConversationListViewModelFactory
import top.role.android.feature.chat.friendlookup.ChatFriendLookupScreen
import top.role.android.feature.chat.friendlookup.ChatFriendLookupViewModel
import top.role.android.feature.chat.friendlookup.ChatFriendLookupViewModelFactory
import top.role.android.feature.chat.friends.ChatFriendsScreen
import top.role.android.feature.chat.friends.ChatFriendsViewModel
import top.role.android.feature.chat.friends.ChatFriendsViewModelFactory
import top.role.android.feature.chat.group.ChatGroupCreateScreen
import top.role.android.feature.chat.group.ChatGroupCreateViewModel
import top.role.android.feature.chat.group.ChatGroupCreateViewModelFactory
import top.role.android.feature.chat.group.setting.ChatGroupSettingsScreen
import top.role.android.feature.chat.group.setting.ChatGroupSettingsViewModel
import top.role.android.feature.chat.group.setting.ChatGroupSettingsViewModelFactory
import top.role.android.ui.auth.AuthStatusContent

/**
 * Adds the chat destinations to the receiver graph, so it must be called inside the NavHost
 * builder that owns navController.
 */
internal fun NavGraphBuilder.chatNavGraph(
    navController: NavHostController,
    dependencies: MainNavigationDependencies,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit
) {
    // The list destination triggers its own refresh from auth and connectivity state rather than
    // only on first load.
    composable(MainDestination.Chat.route) {
        // The factory is keyed on the repository instance, so a new factory is built only when
        // MainNavigationDependencies supplies a different repository.
        val conversationListViewModelFactory = remember(dependencies.chatConversationListRepository) {
            ChatConversationListViewModelFactory(
                repository = dependencies.chatConversationListRepository
            )
        }
        // The fixed key returns the same ViewModel for as long as this back stack entry's
        // ViewModel store lives, so returning to the list keeps its loaded state.
        val conversationListViewModel: ChatConversationListViewModel = viewModel(
            key = "chat-conversation-list",
            factory = conversationListViewModelFactory
        )

        val authState = dependencies.authState
        val remoteOnline = dependencies.remoteOnline
        // The effect restarts whenever either value changes, and refreshes only when both hold.
        // For example, with the user signed in, a switch from offline to online triggers one
        // refresh, while going offline or signing out triggers none.
        LaunchedEffect(authState, remoteOnline) {
            if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) {
                conversationListViewModel.start()
            }
        }

        // Opening a conversation pushes a conversation route, while deleting hides the
        // conversation through the ViewModel and stays on this screen.
        ChatScreen(
            viewModel = conversationListViewModel,
            authState = dependencies.authState,
            remoteOnline = dependencies.remoteOnline,
            onLogin = onLogin,
            onRetryAuth = onRetryAuth,
            onReSignIn = onReSignIn,
            onConversationClick = { conversationId ->
                navController.navigate(ChatConversationRoute.create(conversationId))
            },
            onHideConversation = { conversationId ->
                conversationListViewModel.hideConversation(conversationId)
            }
        )
    }

    // The {conversationId} placeholder is what routes produced by ChatConversationRoute.create are
    // matched against, and it is read back as a string.
    composable(
        route = "chat/conversation/{conversationId}",
        arguments = listOf(
            navArgument("conversationId") {
                type = NavType.StringType
            }
        )
    ) { entry ->
        val conversationId = entry.arguments?.getString("conversationId").orEmpty()
        // The factory is rebuilt when the id or the conversation repository changes, and
        // imageRepository is not a key. A different image repository alone therefore does not
        // produce a new factory.
        val factory = remember(conversationId, dependencies.chatConversationRepository) {
            ChatConversationViewModelFactory(
                conversationId = conversationId,
                repository = dependencies.chatConversationRepository,
                imageRepository = dependencies.imageRepository
            )
        }
        // Putting the id in the key gives each conversation its own ViewModel instead of reusing
        // one bound to a previous id.
        val viewModel: ChatConversationViewModel = viewModel(
            key = "chat-conversation:$conversationId",
            factory = factory
        )
        // Collection pauses while the lifecycle is below STARTED, so a backgrounded conversation
        // does not keep redrawing from state updates.
        val conversationUiState by viewModel.uiState.collectAsStateWithLifecycle()
        val imagePreviewRepository = dependencies.chatImagePreviewRepository

        // Wrapping each callback in remember(viewModel) keeps the lambdas stable across
        // recompositions. Back does not pop, it navigates to the list: it pops everything above
        // the list entry and uses launchSingleTop, so the stack never holds two list entries.
        ChatConversationScreen(
            state = conversationUiState,
            onBack = { navController.navigate(MainDestination.Chat.route) { popUpTo(MainDestination.Chat.route) { inclusive = false }; launchSingleTop = true } },
            onInputTextChange = remember(viewModel) { { value -> viewModel.onInputTextChange(value.text) } },
            onSendText = remember(viewModel) { { viewModel.sendText() } },
            onImageSelected = remember(viewModel) { { uri -> viewModel.onImageSelected(uri) } },
            onCancelImageDraft = remember(viewModel) { { viewModel.cancelImageDraft() } },
            onSendImage = remember(viewModel) { { viewModel.sendImage() } },
            imagePreviewRepository = imagePreviewRepository,
            onStartReply = remember(viewModel) { { message -> viewModel.startReply(message) } },
            onCancelReply = remember(viewModel) { { viewModel.cancelReply() } },
            onRecallMessage = remember(viewModel) { { message -> viewModel.recallMessage(message) } },
            onDeleteMessageForMe = remember(viewModel) { { message -> viewModel.deleteMessageForMe(message) } },
            onLoadMore = remember(viewModel) { { viewModel.loadMoreMessages() } },
            onRetry = remember(viewModel) { { viewModel.retry() } },
            onGroupSettingsClick = { groupConversationId ->
                navController.navigate(ChatGroupSettingsRoute.create(groupConversationId))
            }
        )
    }

    // The friends list opens a conversation only after the ViewModel resolves a conversation id
    // for the chosen user.
    composable("chat/friends") {
        val friendsViewModelFactory = remember(dependencies.chatFriendsRepository) {
            ChatFriendsViewModelFactory(repository = dependencies.chatFriendsRepository)
        }
        val friendsViewModel: ChatFriendsViewModel = viewModel(
            key = "chat-friends",
            factory = friendsViewModelFactory
        )
        // State collection here follows the same lifecycle-aware pattern as the conversation
        // destination.
        val friendsUiState by friendsViewModel.uiState.collectAsStateWithLifecycle()

        // Navigation happens inside the callback passed to openConversation, so nothing is pushed
        // unless the ViewModel calls it back with an id.
        ChatFriendsScreen(
            state = friendsUiState,
            onAcceptInvite = remember(friendsViewModel) { { inviteId -> friendsViewModel.acceptInvite(inviteId) } },
            onRejectInvite = remember(friendsViewModel) { { inviteId -> friendsViewModel.rejectInvite(inviteId) } },
            onFriendClick = remember(friendsViewModel, navController) {
                { userId ->
                    friendsViewModel.openConversation(userId) { conversationId ->
                        navController.navigate(ChatConversationRoute.create(conversationId))
                    }
                }
            },
            onRetry = remember(friendsViewModel) { { friendsViewModel.retry() } }
        )
    }

    // Friend lookup uses the same friends repository as the friends list, but under its own
    // ViewModel key and state.
    composable("chat/friend-lookup") {
        val friendLookupViewModelFactory = remember(dependencies.chatFriendsRepository) {
            ChatFriendLookupViewModelFactory(repository = dependencies.chatFriendsRepository)
        }
        val friendLookupViewModel: ChatFriendLookupViewModel = viewModel(
            key = "chat-friend-lookup",
            factory = friendLookupViewModelFactory
        )
        val friendLookupUiState by friendLookupViewModel.uiState.collectAsStateWithLifecycle()

        // The invite callback forwards the chosen user's id to sendInvite, and opening a friend
        // follows the same callback-then-navigate flow as the friends screen.
        ChatFriendLookupScreen(
            state = friendLookupUiState,
            onQueryChange = remember(friendLookupViewModel) { { query -> friendLookupViewModel.onQueryChange(query) } },
            onSearch = remember(friendLookupViewModel) { { friendLookupViewModel.search() } },
            onClearQuery = remember(friendLookupViewModel) { { friendLookupViewModel.clearQuery() } },
            onSendInvite = remember(friendLookupViewModel) { { friendLookupViewModel.sendInvite(it) } },
            onOpenConversation = remember(friendLookupViewModel, navController) {
                { userId ->
                    friendLookupViewModel.openConversation(userId) { conversationId ->
                        navController.navigate(ChatConversationRoute.create(conversationId))
                    }
                }
            }
        )
    }

    // Group creation needs both the friends repository, to choose members, and the group
    // repository, to create the group.
    composable("chat/group-create") {
        val groupCreateViewModelFactory = remember(
            dependencies.chatFriendsRepository,
            dependencies.chatGroupRepository
        ) {
            // Either repository changing rebuilds the factory, because both are remember keys.
            ChatGroupCreateViewModelFactory(
                friendsRepository = dependencies.chatFriendsRepository,
                repository = dependencies.chatGroupRepository
            )
        }
        val groupCreateViewModel: ChatGroupCreateViewModel = viewModel(
            key = "chat-group-create",
            factory = groupCreateViewModelFactory
        )
        val groupCreateUiState by groupCreateViewModel.uiState.collectAsStateWithLifecycle()

        ChatGroupCreateScreen(
            state = groupCreateUiState,
            onTitleChange = remember(groupCreateViewModel) { { title -> groupCreateViewModel.onTitleChange(title) } },
            onToggleMember = remember(groupCreateViewModel) { { userId -> groupCreateViewModel.toggleMember(userId) } },
            onCreateGroup = remember(groupCreateViewModel, navController) {
                {
                    // Inclusive popping removes the creation form from the back stack, so Back
                    // from the new conversation skips the finished form.
                    groupCreateViewModel.createGroup { conversationId ->
                        navController.navigate(ChatConversationRoute.create(conversationId)) {
                            popUpTo("chat/group-create") { inclusive = true }
                        }
                    }
                }
            },
            onRetry = remember(groupCreateViewModel) { { groupCreateViewModel.retry() } }
        )
    }

    // No navArgument is declared here, so the placeholder is parsed with the default string type.
    composable(
        route = "chat/group/{conversationId}"
    ) { entry ->
        // Nothing is shown when the route carries no conversation id.
        val conversationId = entry.arguments?.getString("conversationId") ?: return@composable
        // The settings UI appears only inside AuthStatusContent's content lambda, which supplies
        // currentUserId. The auth callbacks are forwarded for the states where that content is not
        // shown.
        AuthStatusContent(
            authState = dependencies.authState,
            onLogin = onLogin,
            onRetry = onRetryAuth,
            onReSignIn = onReSignIn
        ) { currentUserId ->
            val factory = remember(conversationId, currentUserId, dependencies.chatGroupRepository, dependencies.chatFriendsRepository) {
                // The factory is keyed on the conversation, the user and both repositories, so a
                // change in any of them builds a new factory.
                ChatGroupSettingsViewModelFactory(
                    conversationId = conversationId,
                    currentUserId = currentUserId,
                    groupRepository = dependencies.chatGroupRepository,
                    friendsRepository = dependencies.chatFriendsRepository
                )
            }
            // The key combines conversation and user, for example "chat-group-42:7", so another
            // signed-in user gets a separate ViewModel for the same group.
            val viewModel: ChatGroupSettingsViewModel = viewModel(
                key = "chat-group-$conversationId:$currentUserId",
                factory = factory
            )
            // State is collected inside the auth content, so it is read only while the settings
            // screen is composed.
            val groupUiState by viewModel.uiState.collectAsStateWithLifecycle()

            ChatGroupSettingsScreen(
                state = groupUiState,
                onUpdateTitle = remember(viewModel) { { title -> viewModel.updateTitle(title) } },
                onAddMembers = remember(viewModel) { { userIds -> viewModel.addMembers(userIds) } },
                onRemoveMember = remember(viewModel) { { userId -> viewModel.removeMember(userId) } },
                onTransferOwner = remember(viewModel) { { userId -> viewModel.transferOwner(userId) } },
                onLeave = remember(viewModel, navController) {
                    {
                        // After leaving a group, the user is returned to the list only when
                        // leaveGroup invokes its callback.
                        viewModel.leaveGroup {
                            // This uses the same pop-to-list and single-top navigation as Back in
                            // a conversation, which also drops the conversation entry beneath
                            // settings.
                            navController.navigate(MainDestination.Chat.route) { popUpTo(MainDestination.Chat.route) { inclusive = false }; launchSingleTop = true }
                        }
                    }
                }
            )
        }
    }
}
