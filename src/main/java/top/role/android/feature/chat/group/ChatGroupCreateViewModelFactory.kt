/*
 * Builds ChatGroupCreateViewModel with its two repositories for a ViewModelProvider.
 */
package top.role.android.feature.chat.group

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.feature.chat.friends.ChatFriendsRepository

class ChatGroupCreateViewModelFactory(
    private val friendsRepository: ChatFriendsRepository,
    private val repository: ChatGroupRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that ChatGroupCreateViewModel is assignable to passes. Any other
        // class throws IllegalArgumentException with the class name.
        if (modelClass.isAssignableFrom(ChatGroupCreateViewModel::class.java)) {
            return ChatGroupCreateViewModel(friendsRepository, repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
