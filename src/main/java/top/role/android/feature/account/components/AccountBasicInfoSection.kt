/*
 * Composable that shows the profile's phone and email as two read-only rows in a titled section.
 * Each value goes through a helper that trims it or shows a dash.
 */
package top.role.android.feature.account.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.runtime.Composable
import top.role.android.core.model.account.MobileAccountProfile
import top.role.android.feature.components.PageSection
import top.role.android.feature.components.SectionDivider
import top.role.android.feature.components.SectionInfoRow

@Composable
fun AccountBasicInfoSection(
    profile: MobileAccountProfile
) {
    PageSection(title = "基础信息") {
        SectionInfoRow(
            icon = Icons.Outlined.Phone,
            label = "手机号",
            value = profile.phone.displayAccountValue()
        )
        SectionDivider()
        SectionInfoRow(
            icon = Icons.Outlined.Email,
            label = "邮箱",
            value = profile.email.displayAccountValue()
        )
    }
}

private fun String.displayAccountValue(): String =
    trim().ifEmpty { "—" }
