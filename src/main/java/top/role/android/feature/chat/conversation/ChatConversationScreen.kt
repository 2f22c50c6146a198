/*
 * Renders one chat conversation: a loading or unavailable placeholder, or a top bar, a scrolling
 * message list, error lines and a composer. ChatConversationScreen picks the branch from the UI
 * state, and ChatConversationContent builds the full layout with local state for the emoji panel,
 * the long-pressed message and the image being previewed. Every user action is handed up through
 * callbacks. The state is only read here and never changed, so new messages, replies and loading
 * flags arrive as a new state from the caller.
 */
package top.role.android.feature.chat.conversation

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.role.android.core.model.chat.MobileChatMessage
import top.role.android.core.model.chat.MobileConversationDetail
import top.role.android.core.model.chat.MobileConversationKind

@Composable
fun ChatConversationScreen(
    state: ChatConversationUiState,
    onBack: () -> Unit,
    onInputTextChange: (TextFieldValue) -> Unit,
    onSendText: () -> Unit,
    onImageSelected: (Uri) -> Unit,
    onCancelImageDraft: () -> Unit,
    onSendImage: () -> Unit,
    imagePreviewRepository: ChatImagePreviewRepository,
    onStartReply: (MobileChatMessage) -> Unit,
    onCancelReply: () -> Unit,
    onRecallMessage: (MobileChatMessage) -> Unit,
    onDeleteMessageForMe: (MobileChatMessage) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    onGroupSettingsClick: (String) -> Unit,
) {
    // The picker launcher is registered before the branch choice so the same launcher exists in
    // every branch. The picker returns null when the user backs out without choosing, and that
    // case is dropped.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) onImageSelected(uri)
    }

    when {
        state.loading -> ChatConversationLoading()
        state.notFound -> ChatConversationUnavailable("会话不存在或已不可访问", onBack)
        state.conversation == null -> ChatConversationUnavailable(
            message = state.errorMessage ?: "暂时无法加载会话",
            onBack = onBack,
            actionLabel = "重试",
            onAction = onRetry,
        )

        else -> ChatConversationContent(
            state = state,
            conversation = state.conversation,
            onBack = onBack,
            onInputTextChange = onInputTextChange,
            onSendText = onSendText,
            onPickImage = {
                imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            onCancelImageDraft = onCancelImageDraft,
            onSendImage = onSendImage,
            imagePreviewRepository = imagePreviewRepository,
            onStartReply = onStartReply,
            onCancelReply = onCancelReply,
            onRecallMessage = onRecallMessage,
            onDeleteMessageForMe = onDeleteMessageForMe,
            onLoadMore = onLoadMore,
            onGroupSettingsClick = onGroupSettingsClick,
        )
    }
}

/**
 * Builds the column layout and holds the transient UI state that the caller does not own.
 */
@Composable
private fun ChatConversationContent(
    state: ChatConversationUiState,
    conversation: top.role.android.core.model.chat.MobileConversationDetail,
    onBack: () -> Unit,
    onInputTextChange: (TextFieldValue) -> Unit,
    onSendText: () -> Unit,
    onPickImage: () -> Unit,
    onCancelImageDraft: () -> Unit,
    onSendImage: () -> Unit,
    imagePreviewRepository: ChatImagePreviewRepository,
    onStartReply: (MobileChatMessage) -> Unit,
    onCancelReply: () -> Unit,
    onRecallMessage: (MobileChatMessage) -> Unit,
    onDeleteMessageForMe: (MobileChatMessage) -> Unit,
    onLoadMore: () -> Unit,
    onGroupSettingsClick: (String) -> Unit,
) {
    val listState = rememberLazyListState()
    // The panel state is keyed on the conversation id, so opening a different conversation starts
    // with the emoji panel closed.
    var emojiExpanded by remember(conversation.conversationId) { mutableStateOf(false) }
    // Back closes the emoji panel first. The handler is enabled only while the panel is open, so
    // otherwise back falls through to other handlers.
    BackHandler(enabled = emojiExpanded) { emojiExpanded = false }
    var selectedMessage by remember { mutableStateOf<MobileChatMessage?>(null) }
    var previewImageId by remember { mutableStateOf<String?>(null) }

    // Scrolling is keyed on the id of the last message, not on the list size. Prepending an older
    // page keeps the same last id and so does not scroll, while a newly appended message changes
    // the id and animates the list.
    val newestMessageId = state.messages.lastOrNull()?.messageId
    LaunchedEffect(newestMessageId) {
        if (newestMessageId != null && state.messages.isNotEmpty()) {
            listState.animateScrollToItem(state.messages.lastIndex + if (state.messagesDone) 0 else 1)
        }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        ChatConversationTopBar(conversation, onBack, onGroupSettingsClick)
        HorizontalDivider()
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                // While the emoji panel is open, any touch on the message area collapses it.
                .pointerInput(emojiExpanded) {
                    if (emojiExpanded) {
                        awaitEachGesture {
                            // The Initial pass with requireUnconsumed = false sees the down event
                            // before the message rows handle it, and even if they consume it.
                            // Waiting for the down does not consume it, so the tap still reaches
                            // the rows underneath.
                            awaitFirstDown(
                                requireUnconsumed = false,
                                pass = PointerEventPass.Initial,
                            )
                            emojiExpanded = false
                        }
                    }
                },
        ) {
            when {
                // The spinner replaces the list only when nothing has been loaded yet. Once
                // messages exist, a later load keeps the list visible.
                state.messagesLoading && state.messages.isEmpty() -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }

                state.messages.isEmpty() -> Text(
                    text = "暂无消息",
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )

                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The load-earlier row sits at the top of the list and is present only until
                    // messagesDone is true. It has a fixed key so it keeps its identity among the
                    // message keys.
                    if (!state.messagesDone) {
                        item(key = "load-more") {
                            ChatLoadEarlierMessages(
                                loading = state.loadingMore,
                                onLoadMore = onLoadMore,
                            )
                        }
                    }
                    // Keying rows by messageId keeps each row's state and scroll position stable
                    // when older messages are inserted above.
                    items(state.messages, key = { it.messageId }) { message ->
                        ChatMessageRow(
                            message = message,
                            imagePreviewRepository = imagePreviewRepository,
                            onLongClick = { selectedMessage = message },
                            onOpenImage = { previewImageId = it },
                        )
                    }
                }
            }
        }
        // Errors from send, recall or delete operations are shown between the list and the divider
        // above the composer.
        ChatConversationOperationErrors(state)
        HorizontalDivider()
        // The composer gets the emoji flag and a setter rather than owning it, so the touch
        // handler above and the back handler can both close the panel.
        ChatComposerArea(
            state = state,
            imagePreviewRepository = imagePreviewRepository,
            emojiExpanded = emojiExpanded,
            onEmojiExpandedChange = { emojiExpanded = it },
            onInputTextChange = onInputTextChange,
            onSendText = onSendText,
            onPickImage = onPickImage,
            onCancelImageDraft = onCancelImageDraft,
            onSendImage = onSendImage,
            onCancel = onCancelReply,
        )
    }
    // Each dialog action clears selectedMessage before calling up, so the dialog closes even if
    // the operation runs on. saving is true only while the state's operatingMessageId matches this
    // message.
    selectedMessage?.let { message ->
        ChatMessageActionDialog(
            message = message,
            saving = state.operatingMessageId == message.messageId,
            onDismiss = { selectedMessage = null },
            onReply = {
                selectedMessage = null
                onStartReply(message)
            },
            onRecall = {
                selectedMessage = null
                onRecallMessage(message)
            },
            onDeleteForMe = {
                selectedMessage = null
                onDeleteMessageForMe(message)
            },
        )
    }
    // The id from a row's image click opens a full-screen preview. Dismissing the preview resets
    // the id to null, which removes the dialog.
    previewImageId?.let { messageId ->
        ChatFullScreenImageDialog(
            messageId = messageId,
            imagePreviewRepository = imagePreviewRepository,
            onDismiss = { previewImageId = null },
        )
    }
}

/**
 * The top bar shows the conversation title on one line, cut with an ellipsis. For groups it adds a
 * member count line and a settings action.
 */
@Composable
private fun ChatConversationTopBar(
    conversation: MobileConversationDetail,
    onBack: () -> Unit,
    onGroupSettingsClick: (String) -> Unit,
) {
    // Only the group kind gets the member count and the settings button. Any other kind shows just
    // the title and back arrow.
    val isGroup = conversation.kind == MobileConversationKind.Group
    TopAppBar(
        title = {
            Column(verticalArrangement = Arrangement.Center) {
                Text(
                    text = conversation.displayTitle,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium,
                )
                if (isGroup) {
                    Text(
                        text = "${conversation.members.size} 位成员",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
        },
        actions = {
            if (isGroup) {
                // The settings callback receives this conversation's id, so the caller can open
                // settings for the right group.
                IconButton(onClick = { onGroupSettingsClick(conversation.conversationId) }) {
                    Icon(Icons.Filled.Tune, contentDescription = "群设置")
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
    )
}

@Composable
private fun ChatConversationLoading() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * Centered message for a conversation that cannot be shown, with an optional action above the
 * back button.
 */
@Composable
private fun ChatConversationUnavailable(
    message: String,
    onBack: () -> Unit,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (actionLabel != null && onAction != null) {
                Button(onClick = onAction) { Text(actionLabel) }
            }
            TextButton(onClick = onBack) { Text("返回") }
        }
    }
}

/**
 * One error line each for a failed text send, a failed image send and a failed recall or delete.
 */
@Composable
private fun ChatConversationOperationErrors(state: ChatConversationUiState) {
    listOfNotNull(
        state.sendErrorMessage,
        state.imageSendErrorMessage,
        state.messageOperationError,
    ).forEach { error ->
        Text(
            text = error,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
