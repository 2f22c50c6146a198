package top.role.android.feature.account.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PrivacyTip
import androidx.compose.runtime.Composable

@Composable
fun AccountAboutSection(
    versionName: String,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit
) {
    // Dividers go only between rows, never after the last, so an added row brings one divider
    // before it.
    AccountSection(title = "关于") {
        AccountNavigationRow(
            icon = Icons.Outlined.Description,
            label = "用户协议",
            onClick = onOpenTerms
        )
        SectionDivider()
        AccountNavigationRow(
            icon = Icons.Outlined.PrivacyTip,
            label = "隐私政策",
            onClick = onOpenPrivacy
        )
        SectionDivider()
        // The version is shown exactly as passed, untrimmed.
        AccountInfoRow(
            icon = Icons.Outlined.Info,
            label = "当前版本",
            value = versionName
        )
    }
}
