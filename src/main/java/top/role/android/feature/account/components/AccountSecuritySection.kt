/*
 * The security group of the account home: one row that opens the password page, titled by whether
 * the account already has a password, with the server's password tip below it.
 */
package top.role.android.feature.account.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.model.account.MobileAccountProfile
import top.role.android.feature.components.PageSection
import top.role.android.feature.components.SectionNavigationRow

@Composable
fun AccountSecuritySection(
    profile: MobileAccountProfile,
    onOpenPassword: () -> Unit
) {
    PageSection(title = "安全") {
        SectionNavigationRow(
            icon = Icons.Outlined.Lock,
            title = if (profile.hasPassword) "修改密码" else "设置密码",
            onClick = onOpenPassword
        )
        // A blank tip adds no line.
        if (profile.passwordTip.isNotBlank()) {
            Text(
                text = profile.passwordTip,
                modifier = Modifier.padding(start = 56.dp, end = 16.dp, bottom = 14.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
