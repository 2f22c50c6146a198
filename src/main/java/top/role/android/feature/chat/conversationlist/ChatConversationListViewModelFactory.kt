/*
 * Gives ViewModelProvider a ChatConversationListViewModel built on the given repository; any other
 * requested class throws IllegalArgumentException.
 */
package top.role.android.feature.chat.conversationlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * 会话列表 ViewModel 工厂。
 */
class ChatConversationListViewModelFactory(
  private val repository: ChatConversationListRepository,
) : ViewModelProvider.Factory {
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // isAssignableFrom also accepts a supertype such as ViewModel itself, which then gets this
    // view model.
    if (modelClass.isAssignableFrom(ChatConversationListViewModel::class.java)) {
      return ChatConversationListViewModel(repository) as T
    }
    throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
  }
}
