/*
 * Builds ChatConversationViewModel instances for ViewModelProvider from the conversation id and
 * both repositories held at construction.
 */
package top.role.android.feature.chat.conversation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.core.data.image.ImageRepository

/**
 * ViewModel Factory：传入 conversationId / Repository。
 */
class ChatConversationViewModelFactory(
    private val conversationId: String,
    private val repository: ChatConversationRepository,
    private val imageRepository: ImageRepository,
) : ViewModelProvider.Factory {
    /**
     * The cast to T is unchecked; the isAssignableFrom test below is what keeps it sound.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ChatConversationViewModel::class.java)) {
            return ChatConversationViewModel(conversationId, repository, imageRepository) as T
        }
        // Any other requested class throws rather than returning a mismatched instance.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
