/*
 * Renders the About settings group as two tappable rows that pass clicks to the caller's terms and
 * privacy handlers, then a read-only row showing the given version string. The composable holds no
 * state, and all navigation goes through the callbacks.
 */
package top.role.android.feature.settings.components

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
fun SettingsAboutSection(
  versionName: String,
  onOpenTerms: () -> Unit,
  onOpenPrivacy: () -> Unit,
) {
  PageSection("关于") {
    SectionNavigationRow(
      icon = Icons.Outlined.Description,
      title = "用户协议",
      onClick = onOpenTerms,
    )
    // Dividers sit only between rows, so none follows the last info row.
    SectionDivider()
    SectionNavigationRow(
      icon = Icons.Outlined.PrivacyTip,
      title = "隐私政策",
      onClick = onOpenPrivacy,
    )
    SectionDivider()
    SectionInfoRow(
      icon = Icons.Outlined.Info,
      label = "当前版本",
      value = versionName,
    )
  }
}
