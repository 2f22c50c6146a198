/*
 * Keeps the screen state of one chat conversation in a single StateFlow, and every method updates
 * it by copying the current value. On creation it starts one collector for the conversation detail
 * and one for the newest page of messages, and marks the conversation opened. loadMoreMessages
 * then pulls older pages by cursor into the same sorted list. Text sends, image sends and message
 * operations each set a busy flag before calling a repository and clear it afterwards, and new
 * requests are refused while a relevant flag is set. Failures are turned into fixed user-facing
 * strings by three functions that search the exception message for error codes.
 */
package top.role.android.feature.chat.conversation

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import top.role.android.core.data.image.ImageRepository
import top.role.android.core.model.chat.MobileChatMessage
import top.role.android.core.model.image.MobileImageScene

class ChatConversationViewModel(
    private val conversationId: String,
    private val repository: ChatConversationRepository,
    private val imageRepository: ImageRepository,
) : ViewModel() {
    /**
     * Writes made after a suspension re-read _uiState.value instead of reusing an earlier
     * snapshot, so fields changed meanwhile by other methods are kept.
     */
    private val _uiState = MutableStateFlow(ChatConversationUiState())
    val uiState: StateFlow<ChatConversationUiState> = _uiState.asStateFlow()

    /**
     * Both jobs are kept so that start() can cancel the old collectors before relaunching them,
     * which keeps retry() from leaving two collectors writing the same state.
     */
    private var conversationJob: Job? = null
    private var messagesJob: Job? = null
    /**
     * Set once an older page has been loaded; after that the live collector stops overwriting
     * messagesDone and continueCursor, because these then describe the oldest loaded page rather
     * than the newest one.
     */
    private var pagedBack = false

    init {
        start()
    }

    /**
     * retry() calls this again after resetting the state, and both observe functions cancel their
     * previous job first.
     */
    private fun start() {
        observeConversation()
        observeMessages()
        markOpened()
    }

    private fun observeConversation() {
        conversationJob?.cancel()
        conversationJob =
            viewModelScope.launch {
                // Each emission is a Result, and a successful null detail is shown as not found
                // rather than as an error.
                repository.observeConversation(conversationId).collect { result ->
                    result.onSuccess { detail ->
                        _uiState.value =
                            _uiState.value.copy(
                                conversation = detail,
                                loading = false,
                                notFound = detail == null,
                                errorMessage = null,
                            )
                    }
                    // On failure any conversation already shown stays in place, and only loading
                    // and the error text change.
                    result.onFailure {
                        _uiState.value =
                            _uiState.value.copy(
                                loading = false,
                                errorMessage = "暂时无法加载会话。",
                            )
                    }
                }
            }
    }

    private fun observeMessages() {
        messagesJob?.cancel()
        // A fresh collector starts from the newest page again, so cursor updates from it are
        // allowed once more.
        pagedBack = false
        messagesJob =
            viewModelScope.launch {
                repository.observeMessages(conversationId = conversationId).collect { result ->
                    result.onSuccess { page ->
                        val current = _uiState.value
                        // Messages from the live page replace existing copies with the same id.
                        // For example, if the state holds a, b and c and the page brings c' and d,
                        // the filter leaves a and b, and the result is a, b, c', d ordered by
                        // createdAt.
                        val pageIds = page.page.map { it.messageId }.toSet()
                        val currentMessages = current.messages.filterNot { message -> message.messageId in pageIds }
                        _uiState.value =
                            current.copy(
                                messagesLoading = false,
                                messages =
                                    (currentMessages + page.page)
                                        .distinctBy { it.messageId }
                                        .sortedBy { it.createdAt },
                                messagesDone = if (pagedBack) current.messagesDone else page.isDone,
                                continueCursor = if (pagedBack) current.continueCursor else page.continueCursor,
                            )
                    }
                    result.onFailure {
                        _uiState.value =
                            _uiState.value.copy(
                                messagesLoading = false,
                                errorMessage = "暂时无法加载消息。",
                            )
                    }
                }
            }
    }

    fun loadMoreMessages() {
        val state = _uiState.value
        // Nothing is loaded while a load is running, after the last page, or when there is no
        // usable cursor.
        if (state.loadingMore || state.messagesDone || state.continueCursor.isNullOrBlank()) {
            return
        }
        viewModelScope.launch {
            _uiState.value = state.copy(loadingMore = true)
            // first() takes a single emission for the given cursor instead of keeping a collection
            // open, and getOrThrow sends a failed Result into onFailure.
            runCatching {
                repository
                    .observeMessages(
                        conversationId = conversationId,
                        cursor = state.continueCursor,
                    ).first()
                    .getOrThrow()
            }.onSuccess { page ->
                pagedBack = true
                // The older page comes first, so distinctBy keeps its copy of any duplicated id;
                // sorting then restores createdAt order across both lists.
                val current = _uiState.value
                _uiState.value =
                    current.copy(
                        loadingMore = false,
                        messages = (page.page + current.messages).distinctBy { it.messageId }.sortedBy { it.createdAt },
                        continueCursor = page.continueCursor,
                        messagesDone = page.isDone,
                    )
            }.onFailure {
                // No error text is shown here, and the cursor is unchanged, so the same page can
                // be requested again.
                _uiState.value =
                    _uiState.value.copy(
                        loadingMore = false,
                    )
            }
        }
    }

    private fun markOpened() {
        viewModelScope.launch {
            // A failure to mark the conversation opened is swallowed and does not reach the state.
            runCatching { repository.markOpened(conversationId) }
        }
    }

    fun onInputTextChange(value: String) {
        // Editing the text clears any previous send error.
        _uiState.value = _uiState.value.copy(inputText = value, sendErrorMessage = null)
    }

    fun sendText() {
        val state = _uiState.value
        val text = state.inputText.trim()
        // Whitespace-only input is not sent, and a text send is refused while either a text or an
        // image send is running.
        if (text.isEmpty() || state.sending || state.imageSending) {
            return
        }
        // The reply target is read before launching, so the message replies to whatever was
        // selected at the moment of sending.
        val replyToMessageId = state.replyTarget?.messageId
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(sending = true, sendErrorMessage = null)
            runCatching {
                repository.sendText(conversationId, text, replyToMessageId)
            }.onSuccess {
                // The input is cleared only if it still equals the text that was sent. If "hi" was
                // sent and the box now reads "hi there", the newer text is kept.
                val latest = _uiState.value
                _uiState.value =
                    latest.copy(
                        inputText = if (latest.inputText == state.inputText) "" else latest.inputText,
                        sending = false,
                        replyTarget = null,
                    )
            }.onFailure { error ->
                _uiState.value =
                    _uiState.value.copy(
                        sending = false,
                        sendErrorMessage = mapChatSendError(error),
                    )
            }
        }
    }

    /**
     * A new selection replaces any existing draft, including its uploaded image id, so the next
     * send uploads again.
     */
    fun onImageSelected(uri: Uri) {
        val state = _uiState.value
        if (state.imageSending || state.sending) {
            return
        }
        _uiState.value =
            state.copy(
                imageDraft = ChatImageDraft(sourceUri = uri),
                imageSendErrorMessage = null,
            )
    }

    fun cancelImageDraft() {
        val state = _uiState.value
        // The draft cannot be dropped while it is being sent.
        if (state.imageSending) {
            return
        }
        _uiState.value =
            state.copy(
                imageDraft = null,
                imageSendErrorMessage = null,
            )
    }

    fun sendImage() {
        val state = _uiState.value
        val draft = state.imageDraft ?: return
        if (state.imageSending || state.sending) {
            return
        }
        val replyToMessageId = state.replyTarget?.messageId
        viewModelScope.launch {
            // uploading is shown only when an upload is still needed, and resendMode marks a draft
            // that already has a server image id.
            val uploadedChanged = draft.uploadedImageId == null
            val resendMode = draft.uploadedImageId != null
            _uiState.value =
                _uiState.value.copy(
                    imageDraft =
                        draft.copy(
                            uploading = uploadedChanged,
                            resendMode = resendMode,
                            errorMessage = null,
                        ),
                    imageSending = true,
                    imageSendErrorMessage = null,
                )
            runCatching {
                // An image already uploaded by an earlier attempt is sent again without re-uploading.
                var uploadedImageId = draft.uploadedImageId
                if (uploadedImageId == null) {
                    val upload =
                        imageRepository.uploadPrivateImage(
                            draft.sourceUri,
                            MobileImageScene.Conversation,
                        )
                    // The id is stored in the draft as soon as the upload finishes, so a later
                    // failure of the send step leaves it there for the next attempt.
                    uploadedImageId = upload.id
                    val latest = _uiState.value
                    _uiState.value =
                        latest.copy(
                            imageDraft =
                                latest.imageDraft?.copy(
                                    uploadedImageId = uploadedImageId,
                                    uploading = false,
                                    resendMode = true,
                                ),
                        )
                }
                // The reply id captured before launch is sent with the image.
                repository.sendImage(
                    conversationId,
                    uploadedImageId,
                    null,
                    replyToMessageId,
                )
            }.onSuccess {
                _uiState.value =
                    _uiState.value.copy(
                        replyTarget = null,
                        imageDraft = null,
                        imageSending = false,
                        imageSendErrorMessage = null,
                    )
            }.onFailure { error ->
                val latest = _uiState.value
                // The draft copy keeps uploadedImageId, and the same message is put both on the
                // draft and on the screen-level image error.
                val message = mapChatImageSendError(error)
                _uiState.value =
                    latest.copy(
                        imageDraft =
                            latest.imageDraft?.copy(
                                uploading = false,
                                resendMode = false,
                                errorMessage = message,
                            ),
                        imageSending = false,
                        imageSendErrorMessage = message,
                    )
            }
        }
    }

    fun startReply(message: MobileChatMessage) {
        // Deleted messages cannot be replied to.
        if (message.deletedAt != null) {
            return
        }
        // A missing or blank display name falls back to one label for the user's own messages and
        // another for everyone else.
        val senderName = message.sender?.displayName?.takeIf { it.isNotBlank() } ?: if (message.mine) "我" else "用户"
        val firstImage =
            if (message.kind == "image") {
                message.attachments?.firstOrNull()
            } else {
                null
            }
        val replyText =
            ChatReplyTarget(
                messageId = message.messageId,
                senderName = senderName,
                kind = message.kind,
                text = message.text,
                imageId = firstImage?.imageId?.takeIf { it.isNotBlank() },
            )
        _uiState.value =
            _uiState.value.copy(
                replyTarget = replyText,
                sendErrorMessage = null,
                imageSendErrorMessage = null,
            )
    }

    fun cancelReply() {
        _uiState.value = _uiState.value.copy(replyTarget = null)
    }

    fun recallMessage(message: MobileChatMessage) {
        // Only the user's own messages that are not deleted can be recalled; recall makes no local
        // change to the list here.
        if (!message.mine || message.deletedAt != null) {
            return
        }
        operateMessage(message.messageId) {
            repository.recallMessage(message.messageId)
        }
    }

    fun deleteMessageForMe(message: MobileChatMessage) {
        // On success the message is removed locally, and the reply target is cleared if it pointed
        // at that message.
        operateMessage(
            messageId = message.messageId,
            onSuccess = {
                val state = _uiState.value
                _uiState.value =
                    state.copy(
                        messages = state.messages.filterNot { it.messageId == message.messageId },
                        replyTarget = state.replyTarget.takeUnless { it?.messageId == message.messageId },
                    )
            },
        ) {
            repository.deleteMessageForMe(message.messageId)
        }
    }

    fun retry() {
        // The state returns to its defaults before the collectors restart, so stale messages, the
        // cursor and pagedBack-dependent values are dropped.
        _uiState.value = ChatConversationUiState()
        start()
    }

    private fun operateMessage(
        messageId: String,
        onSuccess: () -> Unit = {},
        operation: suspend () -> Unit,
    ) {
        val state = _uiState.value
        // Only one message operation runs at a time across the whole conversation, whichever
        // message it targets.
        if (state.operatingMessageId != null) {
            return
        }
        viewModelScope.launch {
            _uiState.value =
                _uiState.value.copy(
                    operatingMessageId = messageId,
                    messageOperationError = null,
                )
            runCatching { operation() }
                .onSuccess {
                    // onSuccess runs before operatingMessageId is cleared, so the local change and
                    // the end of the busy state come in that order.
                    onSuccess()
                    _uiState.value = _uiState.value.copy(operatingMessageId = null, messageOperationError = null)
                }.onFailure { error ->
                    _uiState.value =
                        _uiState.value.copy(
                            operatingMessageId = null,
                            messageOperationError = mapChatMessageOperationError(error),
                        )
                }
        }
    }

    override fun onCleared() {
        conversationJob?.cancel()
        messagesJob?.cancel()
        super.onCleared()
    }
}

/**
 * The checks run in order and the first substring match wins, ignoring case; a null message
 * becomes empty and falls through to the generic text.
 */
private fun mapChatSendError(error: Throwable): String {
    val message = error.message.orEmpty()
    return when {
        message.contains("NOT_FRIEND", ignoreCase = true) -> "你们当前不是好友，无法发送消息。"
        message.contains("USER_BLOCKED", ignoreCase = true) -> "你已将对方加入黑名单，无法发送消息。"
        message.contains("BLOCKED_BY_USER", ignoreCase = true) -> "当前无法向对方发送消息。"
        message.contains("NOT_CONVERSATION_PARTICIPANT", ignoreCase = true) -> "你已不在当前会话中。"
        message.contains("REPLY_MESSAGE_NOT_FOUND", ignoreCase = true) -> "回复的消息已不可用，请取消回复后重试。"
        else -> "消息发送失败，请稍后再试。"
    }
}

/**
 * REPLY_MESSAGE_NOT_FOUND is checked here after the three image codes; an error that names no
 * known code gets the generic image failure text.
 */
private fun mapChatImageSendError(error: Throwable): String {
    val message = error.message.orEmpty()
    return when {
        message.contains("IMAGE_NOT_FOUND", ignoreCase = true) -> "图片已不可用，请重新选择。"
        message.contains("IMAGE_NOT_OWNED_BY_USER", ignoreCase = true) -> "无法使用这张图片，请重新选择。"
        message.contains("IMAGE_NOT_CONVERSATION_IMAGE", ignoreCase = true) -> "图片状态异常，请重新选择。"
        message.contains("REPLY_MESSAGE_NOT_FOUND", ignoreCase = true) -> "回复的消息已不可用，请取消回复后重试。"
        message.contains("NOT_FRIEND", ignoreCase = true) -> "你们当前不是好友，无法发送图片。"
        message.contains("USER_BLOCKED", ignoreCase = true) -> "你已将对方加入黑名单，无法发送图片。"
        message.contains("BLOCKED_BY_USER", ignoreCase = true) -> "当前无法向对方发送图片。"
        else -> "图片发送失败，请重试。"
    }
}

/**
 * Recall and delete share this mapping, and any other code gets the generic operation failure
 * text.
 */
private fun mapChatMessageOperationError(error: Throwable): String {
    val message = error.message.orEmpty()
    return when {
        message.contains("ONLY_SENDER_CAN_RECALL_MESSAGE", ignoreCase = true) -> "只能撤回自己发送的消息。"
        message.contains("NOT_CONVERSATION_PARTICIPANT", ignoreCase = true) -> "你已不在当前会话中。"
        else -> "操作失败，请稍后再试。"
    }
}
