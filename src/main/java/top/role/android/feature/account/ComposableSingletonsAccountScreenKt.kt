/*
 * Holds fixed composable lambdas for the account screen, so the same instances are reused on every
 * recomposition instead of being rebuilt. Three of them are list-item bodies: a notification
 * section and two spacers. The fourth fills the row of the logout button.
 */
package top.role.android.feature.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.feature.account.components.AccountNotificationSection

// Constant composable content shared by the account screen's list items and logout button.
@Suppress("unused")
object ComposableSingletonsAccountScreenKt {
    @JvmField
    val lambda_1435747034: @Composable LazyItemScope.() -> Unit = {
        AccountNotificationSection()
    }

    /**
     * Adds a 16dp vertical gap between list items. It matches the next lambda but is kept as a
     * separate instance.
     */
    @JvmField
    val lambda_905125789: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    @JvmField
    val lambda_158349328: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    /**
     * The icon has no content description, so accessibility relies on the text label, which uses
     * the theme's error colour. The spacer has no size of its own, so 4dp of padding on each side
     * leaves an 8dp gap.
     */
    @JvmField
    val lambda_405134961: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Outlined.Logout, contentDescription = null)
        Spacer(modifier = Modifier.padding(horizontal = 4.dp))
        Text(text = "退出登录", color = MaterialTheme.colorScheme.error)
    }
}
