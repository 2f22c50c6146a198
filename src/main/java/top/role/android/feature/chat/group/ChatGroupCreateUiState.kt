/*
 * Immutable snapshot of the group-creation screen, replaced as a whole through copy by the view
 * model.
 */
package top.role.android.feature.chat.group

import top.role.android.core.model.chat.MobileFriendItem

data class ChatGroupCreateUiState(
    val loading: Boolean = true,
    val friends: List<MobileFriendItem> = emptyList(),
    val title: String = "",
    val selectedUserIds: Set<String> = emptySet(),
    val creating: Boolean = false,
    val errorMessage: String? = null,
) {
    /**
     * A title of only spaces fails, and a second create is blocked while one is already running.
     */
    val canCreate: Boolean get() = title.isNotBlank() && selectedUserIds.isNotEmpty() && !creating
}
