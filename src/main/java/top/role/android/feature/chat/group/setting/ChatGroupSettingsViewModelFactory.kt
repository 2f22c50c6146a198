/*
 * Lets the lifecycle provider build ChatGroupSettingsViewModel from one conversation ID, a
 * nullable current user ID and the group and friends repositories it was handed.
 */
package top.role.android.feature.chat.group.setting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.feature.chat.friends.ChatFriendsRepository
import top.role.android.feature.chat.group.ChatGroupRepository

class ChatGroupSettingsViewModelFactory(
    private val conversationId: String,
    private val currentUserId: String?,
    private val groupRepository: ChatGroupRepository,
    private val friendsRepository: ChatFriendsRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested class that cannot take a ChatGroupSettingsViewModel fails here with
        // IllegalArgumentException. This keeps the unchecked cast below sound.
        require(modelClass.isAssignableFrom(ChatGroupSettingsViewModel::class.java)) {
            "Unknown ViewModel class: ${modelClass.name}"
        }
        // Every call builds a new instance, so reuse depends on the ViewModelStore.
        return ChatGroupSettingsViewModel(
            conversationId = conversationId,
            currentUserId = currentUserId,
            groupRepository = groupRepository,
            friendsRepository = friendsRepository
        ) as T
    }
}
