/*
 * Checkbox change handler that flips one user ID in a shared selection set: it removes the ID when
 * the captured flag says checked, and adds it otherwise.
 */
package top.role.android.feature.chat.group.setting

import androidx.compose.runtime.MutableState

internal class AddGroupMembersCheckboxToggle(
    private val checked: Boolean,
    private val userId: String,
    private val selected: MutableState<Set<String>>,
) : (Boolean) -> Unit {
    override fun invoke(next: Boolean) {
        val current = selected.value
        selected.value =
            if (checked) current - userId else current + userId
    }
}
