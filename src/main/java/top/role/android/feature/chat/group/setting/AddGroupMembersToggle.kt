/*
 * Row click handler that adds one user ID to a shared selection set, or removes it when the
 * captured flag says it is already selected.
 */
package top.role.android.feature.chat.group.setting

import androidx.compose.runtime.MutableState

internal class AddGroupMembersToggle(
    private val checked: Boolean,
    private val userId: String,
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        val current = selected.value
        selected.value =
            if (checked) current - userId else current + userId
    }
}
