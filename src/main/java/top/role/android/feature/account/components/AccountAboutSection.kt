/*
 * Composable that builds the account page's about section. It shows two navigation rows that pass
 * clicks to the caller's terms and privacy callbacks, then a read-only row with the supplied
 * version string. Dividers separate the rows.
 */
package top.role.android.feature.account.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PrivacyTip
import androidx.compose.runtime.Composable
import top.role.android.feature.components.PageSection
import top.role.android.feature.components.SectionDivider
import top.role.android.feature.components.SectionInfoRow
import top.role.android.feature.components.SectionNavigationRow

@Composable
fun AccountAboutSection(
    versionName: String,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit
) {
    PageSection(title = "关于") {
        SectionNavigationRow(
            icon = Icons.Outlined.Description,
            title = "用户协议",
            onClick = onOpenTerms
        )
        SectionDivider()
        SectionNavigationRow(
            icon = Icons.Outlined.PrivacyTip,
            title = "隐私政策",
            onClick = onOpenPrivacy
        )
        SectionDivider()
        // The version string is shown exactly as given, with no formatting or fallback, so an
        // empty string shows an empty value.
        SectionInfoRow(
            icon = Icons.Outlined.Info,
            label = "当前版本",
            value = versionName
        )
    }
}
