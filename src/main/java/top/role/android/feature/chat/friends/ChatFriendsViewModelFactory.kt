/*
 * Builds ChatFriendsViewModel instances for a ViewModelProvider, handing each one the repository
 * this factory was constructed with.
 */
package top.role.android.feature.chat.friends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ChatFriendsViewModelFactory(
    private val repository: ChatFriendsRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom lets ChatFriendsViewModel or any supertype of it, such as ViewModel,
        // through; any other class fails with IllegalArgumentException.
        require(modelClass.isAssignableFrom(ChatFriendsViewModel::class.java)) {
            "Unknown ViewModel class: ${modelClass.name}"
        }
        return ChatFriendsViewModel(repository) as T
    }
}
