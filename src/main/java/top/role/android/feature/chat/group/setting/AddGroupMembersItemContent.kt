/*
 * Draws one row of a lazy list of friends who can be picked as group members, showing the name and
 * a checkbox. Tapping the row and changing the checkbox both toggle the user's ID in the shared
 * selection set. That state change recomposes the row with its new checked value.
 */
package top.role.android.feature.chat.group.setting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.model.chat.MobileFriendItem

class AddGroupMembersItemContent(
    private val items: List<Any?>,
    private val selected: MutableState<Set<String>>,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The item at this index must be a MobileFriendItem, or the cast throws.
        val item = items[index] as MobileFriendItem
        val userId = item.user.userId
        val isSelected = selected.value.contains(userId)
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick =
                            remember(isSelected, userId) {
                                AddGroupMembersToggle(isSelected, userId, selected)
                            },
                    ).padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = item.user.displayName,
                modifier = Modifier.weight(1f),
            )
            Checkbox(
                checked = isSelected,
                onCheckedChange =
                    remember(isSelected, userId) {
                        AddGroupMembersCheckboxToggle(isSelected, userId, selected)
                    },
            )
        }
    }
}
