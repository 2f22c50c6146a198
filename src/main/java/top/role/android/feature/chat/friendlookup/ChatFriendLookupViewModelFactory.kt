/*
 * Builds the lookup view model around the given repository for ViewModelProvider; a requested
 * class that is neither ChatFriendLookupViewModel nor one of its supertypes is rejected with
 * IllegalArgumentException before the unchecked cast.
 */
package top.role.android.feature.chat.friendlookup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.feature.chat.friends.ChatFriendsRepository

class ChatFriendLookupViewModelFactory(
    private val repository: ChatFriendsRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(ChatFriendLookupViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        @Suppress("UNCHECKED_CAST")
        return ChatFriendLookupViewModel(repository) as T
    }
}
