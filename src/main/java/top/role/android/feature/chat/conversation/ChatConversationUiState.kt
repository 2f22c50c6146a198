package top.role.android.feature.chat.conversation

import top.role.android.core.model.chat.MobileChatMessage
import top.role.android.core.model.chat.MobileConversationDetail

/**
 * 会话页 UI state。
 */
data class ChatConversationUiState(
    val loading: Boolean = true,
    /** 会话详情。 */
    val conversation: MobileConversationDetail? = null,
    /** 消息列表。 */
    val messages: List<MobileChatMessage> = emptyList(),
    val messagesLoading: Boolean = true,
    val loadingMore: Boolean = false,
    /** 分页已全部加载。 */
    val messagesDone: Boolean = true,
    val continueCursor: String? = null,
    /** 会话不存在。 */
    val notFound: Boolean = false,
    /** 详情加载失败提示。 */
    val errorMessage: String? = null,
    /** 输入框文本。 */
    val inputText: String = "",
    /** 是否正在发送。 */
    val sending: Boolean = false,
    /** 发送失败提示（可选）。 */
    val sendErrorMessage: String? = null,
    /** 当前回复的目标消息（限一条），null 表示无回复上下文。 */
    val replyTarget: ChatReplyTarget? = null,
    /** 当前的单张本地图片草稿。 */
    val imageDraft: ChatImageDraft? = null,
    /** 图片是否正在发送。 */
    val imageSending: Boolean = false,
    /** 图片发送失败提示。 */
    val imageSendErrorMessage: String? = null,
    /** 正在编辑或撤回的消息 id。 */
    val operatingMessageId: String? = null,
    /** 编辑/撤回失败提示。 */
    val messageOperationError: String? = null,
)
