package top.role.android.feature.chat.friendlookup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Top-level vals give one lambda instance shared by every use, so none is rebuilt on
 * recomposition.
 */
private val searchPlaceholder: (@Composable () -> Unit) =
    @Composable {
        Text("搜索用户编号或名称")
    }
private val clearIcon: (@Composable () -> Unit) =
    @Composable {
        Icon(imageVector = Icons.Default.Clear, contentDescription = "清空")
    }
/**
 * The RowScope receiver matches the content slot type of Material3 buttons.
 */
private val searchButton: (@Composable RowScope.() -> Unit) =
    @Composable {
        Text("搜索")
    }
private val chatButton: (@Composable RowScope.() -> Unit) =
    @Composable {
        Text("聊天")
    }
private val addButton: (@Composable RowScope.() -> Unit) =
    @Composable {
        Text("添加")
    }
