/*
 * Holds fixed Compose lambdas for the group settings screen's labels, divider and member-list
 * header. Each is an object property, so it is built once and the same instance is reused wherever
 * it is passed as a slot. The receiver type decides where each fits: RowScope for row content such
 * as button labels, LazyItemScope for lazy list items, and none for plain title slots.
 */
package top.role.android.feature.chat.group.setting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shared composable lambdas used by the group settings screen. */
internal object ComposableSingletonsChatGroupSettingsScreen {
    /**
     * Same label as renameTitleText, but row-scoped, so it fits row content slots rather than
     * title slots.
     */
    val renameText: @Composable RowScope.() -> Unit = { Text(text = "修改群名称") }

    val addMemberText: @Composable RowScope.() -> Unit = { Text(text = "添加成员") }

    /**
     * As a LazyItemScope lambda, it can be emitted as its own lazy list item.
     */
    val divider: @Composable LazyItemScope.() -> Unit = { HorizontalDivider() }

    /** Header shown above the member list. */
    val memberHeader: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = "群成员",
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            )
        }

    /**
     * Has no receiver, unlike exitText, so it fits plain composable slots.
     */
    val exitGroupText: @Composable () -> Unit = { Text(text = "退出群聊") }

    val exitText: @Composable RowScope.() -> Unit = { Text("退出") }

    /**
     * Renders the same label as cancelText2 and cancelText3; each sits beside a different action
     * label: exitText, saveText or addText.
     */
    val cancelText1: @Composable RowScope.() -> Unit = { Text("取消") }

    val setOwnerText: @Composable RowScope.() -> Unit = { Text("设为群主") }

    val removeText: @Composable RowScope.() -> Unit = { Text("移除") }

    val renameTitleText: @Composable () -> Unit = { Text(text = "修改群名称") }

    val groupNameTitleText: @Composable () -> Unit = { Text("群名称") }

    val saveText: @Composable RowScope.() -> Unit = { Text("保存") }

    val cancelText2: @Composable RowScope.() -> Unit = { Text("取消") }

    val addMemberTitleText: @Composable () -> Unit = { Text(text = "添加成员") }

    val addText: @Composable RowScope.() -> Unit = { Text("添加") }

    val cancelText3: @Composable RowScope.() -> Unit = { Text("取消") }
}
